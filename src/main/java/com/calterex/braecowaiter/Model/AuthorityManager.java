package com.calterex.braecowaiter.Model;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The waiter's permissions, one bit each (2048 = see the day's orders, 67108864 = refund), as the
 * server sends them with every reply.
 */
public class AuthorityManager {

    private static long authority = 0;

    public static void setAuthority(long authority) {
        AuthorityManager.authority = authority;
    }

    public static boolean ableTo(long permission) {
        return (authority & permission) != 0;
    }

    public static MaterialDialog showDialog(Context context, String action) {
        return new MaterialDialog.Builder(context)
                .title("权限不足")
                .content("抱歉，您没有" + action + "的权限。如需开启该项权限，请联系店长对您的权限进行修改")
                .positiveText("知道了")
                .show();
    }
}
