/*
 * Covers three screens opened from the 我 list through the helpers in MeStatisticTest, chiefly the
 * VIP ladder. The UI tests reset the VipLadder singleton with an empty object and open the screen.
 * They wait for the adapter, read rows, and open edit dialogs by clicking a row's base view. They
 * then watch the ok button's enabled state as fields change. isChanged compares the ladder with
 * the backup taken by createBackup, so a reset needs a new backup before that check means
 * anything. The coupon and sale screens are only opened and checked for their title text.
 */
package com.calterex.braecowaiter;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Me.Coupon.MeFragmentCoupon;
import com.calterex.braecowaiter.Controllers.Me.Sale.MeFragmentSale;
import com.calterex.braecowaiter.Controllers.Me.Vip.MeFragmentVipLadder;
import com.calterex.braecowaiter.Model.VipLadder;
import com.calterex.braecowaiter.UIs.Dialog.InputDiscountLevelDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputExpPerCashDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * 我 → 会员等级 (the VIP ladder and its edit rules), 优惠券 and 促销.
 */
public class MeVipLadderTest extends AppTestCase {

    private static String row(ListView list, int position) {
        // Builds a fresh row without a recycled view and joins its texts, for example
        // "LV0.黑铁\n0\n10.0" for name, exp and discount.
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void theLadderLoadsAndItsEditsAskToBeSaved() {
        // An empty reset clears what earlier tests left in the singleton, so the rows come from
        // the load the screen starts.
        VipLadder.getInstance().reset(new JSONObject());
        MeFragmentVipLadder screen = MeStatisticTest.openMe(this, "会员等级", MeFragmentVipLadder.class);
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // There are seven rows, and the last one is the exp-per-cash rule.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("LV0.黑铁\n0\n10.0", row(list, 0));
        assertEquals("LV2.白银\n1500\n9.5", row(list, 2));
        assertEquals("积分／元\n10", row(list, 6));

        // level 0 is locked
        Dialog before = ShadowDialog.getLatestDialog();
        list.getAdapter().getView(0, null, list).findViewById(R.id.base).performClick();
        // Clicking level 0 opens no dialog, so the latest dialog is still the same object.
        assertSame(before, ShadowDialog.getLatestDialog());

        // a level's exp must lie between its neighbours', its discount between theirs
        list.getAdapter().getView(2, null, list).findViewById(R.id.base).performClick();
        Dialog level = ShadowDialog.getLatestDialog();
        assertTrue(level instanceof InputDiscountLevelDialog);
        type(level, R.id.exp_edit_text, "400");
        // Exp 400 is refused for level 2. With exp 2000, the discounts 9.9 and 9.8 are refused and
        // 9.6 is accepted.
        assertFalse(level.findViewById(R.id.ok).isEnabled());
        type(level, R.id.exp_edit_text, "2000");
        type(level, R.id.discount_edit_text, "9.9");
        assertFalse(level.findViewById(R.id.ok).isEnabled());
        type(level, R.id.discount_edit_text, "9.8");
        assertFalse(level.findViewById(R.id.ok).isEnabled());
        type(level, R.id.discount_edit_text, "9.6");
        assertTrue(level.findViewById(R.id.ok).isEnabled());
        level.findViewById(R.id.ok).performClick();
        assertEquals("LV2.白银\n2000\n9.6", row(list, 2));

        // the exp-per-cash rule takes 0 to 100
        list.getAdapter().getView(6, null, list).findViewById(R.id.base).performClick();
        Dialog cash = ShadowDialog.getLatestDialog();
        assertTrue(cash instanceof InputExpPerCashDialog);
        // 101 is above the 0 to 100 range, so ok stays disabled.
        type(cash, R.id.edit_text, "101");
        assertFalse(cash.findViewById(R.id.ok).isEnabled());
        type(cash, R.id.edit_text, "20");
        cash.findViewById(R.id.ok).performClick();
        assertEquals("积分／元\n20", row(list, 6));

        // leaving with changes asks to save or discard; discarding closes the screen
        screen.findViewById(R.id.title_back).performClick();
        assertTrue(waitForDialogText().contains("会员等级信息已经修改，请问是否保存？"));
        // Cancel is the discard choice in this dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());

        // what was discarded is not shown the next time
        ListView again = (ListView) Robolectric.buildActivity(MeFragmentVipLadder.class).setup().get().findViewById(R.id.list_view);
        waitFor(() -> again.getAdapter() != null);
        assertEquals("LV2.白银\n1500\n9.5", row(again, 2));
        assertEquals("积分／元\n10", row(again, 6));
    }

    @Test
    public void theLevelDialogReadsBackItsOwnDiscountUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY decimals are written with a comma, so 9.5 appears as "9,5", and the
        // dialog must still parse its own text.
        Locale.setDefault(Locale.GERMANY);
        try {
            VipLadder.getInstance().reset(new JSONObject());
            ListView list = (ListView) MeStatisticTest.openMe(this, "会员等级", MeFragmentVipLadder.class).findViewById(R.id.list_view);
            waitFor(() -> list.getAdapter() != null);
            list.getAdapter().getView(2, null, list).findViewById(R.id.base).performClick();
            Dialog level = ShadowDialog.getLatestDialog();
            assertTrue(level.findViewById(R.id.ok).isEnabled());
            // discount_up takes level 2 from 9.5 to 9.6, which is stored as 96, ten times the
            // shown value.
            level.findViewById(R.id.discount_up).performClick();
            assertTrue(level.findViewById(R.id.ok).isEnabled());
            level.findViewById(R.id.ok).performClick();
            assertEquals(96, VipLadder.getInstance().getLevel(2).getDiscount());
        } finally {
            // The locale is restored in finally so that other tests keep the default.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void changeDetectionComparesWithTheLoadedLadder() throws Exception {
        VipLadder ladder = VipLadder.getInstance();
        ladder.reset(new JSONObject("{\"ladder\":[{\"name\":\"LV0\",\"EXP\":0,\"discount\":100},"
                + "{\"name\":\"LV1\",\"EXP\":500,\"discount\":95}],\"cashEXP\":10}"));
        ladder.createBackup();
        assertEquals(2, ladder.getLevelSize());
        // Two levels are given, and getLevel(2), one past the last, reports exp 1000000.
        assertEquals(1000000, ladder.getLevel(2).getExp());
        assertFalse(ladder.isChanged());

        ladder.getLevel(1).setDiscount(90);
        assertTrue(ladder.isChanged());
        ladder.getLevel(1).setDiscount(95);
        // Setting the value back makes it equal the backup again, so no change is reported.
        assertFalse(ladder.isChanged());

        ladder.setExpPerCash(11);
        assertTrue(ladder.isChanged());
        ladder.setExpPerCash(10);

        // a reload followed by a new backup starts clean again
        ladder.getLevel(1).setExp(600);
        // The reset drops the exp edit, and the new backup makes the ladder compare clean. cashEXP
        // 5 becomes the exp per cash.
        ladder.reset(new JSONObject("{\"ladder\":[{\"name\":\"LV0\",\"EXP\":0,\"discount\":100}],\"cashEXP\":5}"));
        ladder.createBackup();
        assertFalse(ladder.isChanged());
        assertEquals(5, ladder.getExpPerCash());
    }

    @Test
    public void couponAndSaleOpenWithTheirLayouts() {
        NewMainActivity main = startLoggedIn();
        MeStatisticTest.tapMeRow(main, "优惠券");
        MeFragmentCoupon coupon = next(MeFragmentCoupon.class);
        assertTrue(texts(coupon.getWindow().getDecorView()).contains("优惠券"));
        // Backing out finishes the coupon screen, so the main activity can tap the next row.
        coupon.findViewById(R.id.title_back).performClick();
        assertTrue(coupon.isFinishing());
        MeStatisticTest.tapMeRow(main, "促销");
        MeFragmentSale sale = next(MeFragmentSale.class);
        assertTrue(texts(sale.getWindow().getDecorView()).contains("促销"));
    }
}
