/*
 * Static helpers used across the app, plus a lazily created instance for the two instance methods:
 * MD5, and newString, which builds push-socket lines. Most helpers convert numbers, text, colours
 * and view geometry and keep no state. forceToLogin is different: it ends the session held by
 * Waiter and restarts the app at the login screen. updateSidAndAuthority copies the session id and
 * permission bits from a reply's headers into Waiter. Period labels and chart axes read
 * Statistic's current type and date, so Statistic must be set before they are asked for.
 */
package com.calterex.braecowaiter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Enums.ForceToLoginType;
import com.calterex.braecowaiter.Enums.StatisticType;
import com.calterex.braecowaiter.Model.ActivityCollector;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the whole app: logging, messages, sizes, number formats, the request body of
 * form posts and the session that every reply refreshes.
 */
public class CalterexWaiterUtils {

    private static final String TAG = "CalterexWaiter";

    public static final int MAX_CATEGORY = 100;
    public static final int MAX_C_NAME_LENGTH = 32;

    private static CalterexWaiterUtils instance;

    /**
     * Created on the first call and reused by every later one.
     */
    public static CalterexWaiterUtils getInstance() {
        if (instance == null) {
            instance = new CalterexWaiterUtils();
        }
        return instance;
    }

    /**
     * Hashes the UTF-8 bytes of s and returns 32 lowercase hex digits. Masking with 0xff keeps a
     * negative byte such as -1 as "ff" instead of a sign-extended value. If no MD5 provider is
     * found, the error is rethrown as an IllegalStateException.
     */
    public String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One message of the push socket, a line of JSON: {"type":type,"content":jsonValue}.
     */
    public String newString(String type, String jsonValue) {
        // Only type is quoted; jsonValue goes in as it stands, so it must already be JSON. For
        // example, newString("hello", "\"abc\"") gives {"type":"hello","content":"abc"} followed
        // by a newline, which ends the message for a reader that reads line by line.
        return "{\"type\":" + JSONObject.quote(type) + ",\"content\":" + jsonValue + "}\n";
    }

    public int getColorFromResource(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static void log(String s) {
        Log.d(TAG, s);
    }

    public static void showToast(String s) {
        showToast(CalterexWaiterApplication.getAppContext(), s);
    }

    public static void showToast(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The OK action is empty, so the dialog only informs.
     */
    public static void showMessageDialog(Context context, String title, String content, String positiveText) {
        new MessageDialog(context, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {
            }
        }, title, content, positiveText).show();
    }

    public static void showSortTip() {
        showToast("长按餐品并拖动，即可调整顺序");
    }

    public static void callForHelp(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void forceToLoginFor401(Context context) {
        forceToLogin(ForceToLoginType.F_401);
    }

    /**
     * Ends the session, closes every screen and opens the login screen with the reason. Several
     * replies may sign out at once; only the first one acts.
     */
    public static void forceToLogin(ForceToLoginType type) {
        if (!Waiter.getInstance().isLoggedIn()) {
            return;
        }
        // Signing out makes isLoggedIn false, so any later call stops at the guard above.
        Waiter.getInstance().signOut();
        // The old session's screens and cached fragments are closed before the login screen
        // starts.
        ActivityCollector.finishAll();
        CalterexWaiterApplication.clearFragments();
        Context context = CalterexWaiterApplication.getAppContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // LoginActivity reads this code under REASON to choose its tip.
        intent.putExtra(LoginActivity.REASON, type.v);
        // The application context is not an activity, so NEW_TASK is required; CLEAR_TASK starts
        // the login screen in an emptied task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static int dp2px(float dp) {
        return dp2px(dp, CalterexWaiterApplication.getAppContext());
    }

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int res2px(int dimenRes) {
        return CalterexWaiterApplication.getAppContext().getResources().getDimensionPixelSize(dimenRes);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the height up among the platform's own dimensions and returns 0 when the platform
        // does not define it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * At most two decimals, without trailing zeros: 15, 18.4, 8.5.
     */
    public static String getShortPrice(double v) {
        // Rounds half up to two places, then drops trailing zeros: 18.40 becomes 18.4 and 2.345
        // becomes 2.35. toPlainString avoids exponent notation, since 100.00 stripped is 1E+2 but
        // prints as 100.
        BigDecimal d = BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        // Zero is returned directly as "0", whatever its scale.
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    public static String getShortPriceWithRMB(double v) {
        return "¥" + getShortPrice(v);
    }

    public static String getShortSumWithDan(int n) {
        return n + "单";
    }

    public static String getComboNumTagString(int n) {
        // 0 gives "任选"; any other n gives, for example, "可选2份" for 2.
        return n == 0 ? "任选" : "可选" + n + "份";
    }

    public static String getTableString(String raw) {
        return raw;
    }

    /**
     * The period's label; month is 1-based.
     */
    public static String getTimeString(int year, int month, int day, StatisticType type) {
        switch (type) {
            case YEAR:
                return year + "年";
            case MONTH:
                return year + "年" + month + "月";
            case WEEK: {
                // A week label runs from Monday to Sunday and may cross a month end. Calendar
                // months are 0-based, hence the +1 on both.
                Calendar start = weekStart(year, month, day);
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.DAY_OF_MONTH, 6);
                return (start.get(Calendar.MONTH) + 1) + "月" + start.get(Calendar.DAY_OF_MONTH) + "日-"
                        + (end.get(Calendar.MONTH) + 1) + "月" + end.get(Calendar.DAY_OF_MONTH) + "日";
            }
            // DAY, and any other type, gives the full date.
            default:
                return year + "年" + month + "月" + day + "日";
        }
    }

    /**
     * The Monday of the week that holds the date.
     */
    private static Calendar weekStart(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() resets the time-of-day fields, so only the date decides the result.
        c.clear();
        c.set(year, month - 1, day);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 counts days since
        // Monday: Monday 2 gives 0, Saturday 7 gives 5, Sunday 1 gives 6.
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return c;
    }

    /**
     * The labels of the current period's slots: a day runs by the hour until 6 the next morning
     * (the limit line at 24 marks midnight), a week by weekday, a month by date, a year by month.
     */
    public static ArrayList<String> getXAxisValues() {
        Statistic statistic = Statistic.getInstance();
        ArrayList<String> values = new ArrayList<>();
        switch (statistic.getStatisticType()) {
            case YEAR:
                for (int i = 1; i <= 12; i++) values.add(i + "月");
                break;
            case MONTH: {
                Calendar c = Calendar.getInstance();
                c.clear();
                // The month in Statistic is 1-based, while Calendar's is 0-based.
                c.set(statistic.getYear(), statistic.getMonth() - 1, 1);
                // getActualMaximum gives the month's own length, from 28 to 31.
                for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) values.add(i + "日");
                break;
            }
            case WEEK:
                for (String d : new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}) values.add(d);
                break;
            default:
                // 30 hourly slots: i % 24 labels 0时 to 23时, then 0时 to 5时 again for the hours
                // after midnight.
                for (int i = 0; i < 30; i++) values.add((i % 24) + "时");
                break;
        }
        return values;
    }

    public static int[] getPieColors() {
        return new int[]{Color.rgb(239, 83, 80), Color.rgb(255, 167, 38), Color.rgb(255, 238, 88),
                Color.rgb(102, 187, 106), Color.rgb(41, 182, 246), Color.rgb(126, 87, 194)};
    }

    /**
     * Puts a newline before every every-th character: ("abcdefg", 3) gives "abc\ndef\ng". every
     * must be positive, since i % 0 throws ArithmeticException.
     */
    public static String insertLineBreak(String s, int every) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && i % every == 0) b.append('\n');
            b.append(s.charAt(i));
        }
        return b.toString();
    }

    /**
     * Input length as the input dialogs count it: a Chinese character counts two, anything else
     * one.
     */
    public static int textCounter(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            // Example: "ab菜" counts 1 + 1 + 2 = 4.
            length += isChinese(s.charAt(i)) ? 2 : 1;
        }
        return length;
    }

    public static String arrayToString(ArrayList<Integer> l) {
        return String.valueOf(l);
    }

    public static String setToString(HashSet<Integer> s) {
        return String.valueOf(s);
    }

    public static boolean notNull(String s) {
        // Also treats the literal text "null" as absent, which is how a JSON null reads when taken
        // as a string.
        return s != null && s.length() > 0 && !"null".equals(s);
    }

    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean allNumber(String s) {
        // An empty string contains no non-digit and so returns true. Character.isDigit also
        // accepts digits of other scripts.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Only these three ideograph blocks count; CJK punctuation and full-width forms fall
        // outside them and count as other characters.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    public static boolean isSameString(String a, String b) {
        // Two nulls are equal; a null and a string are not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSameListInteger(ArrayList<Integer> a, ArrayList<Integer> b) {
        // Lists are compared element by element, in order.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The colour between from (fraction 0) and to (fraction 1), channel by channel.
     */
    public static int changingColor(int from, int to, float fraction) {
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), fraction), mix(Color.red(from), Color.red(to), fraction),
                mix(Color.green(from), Color.green(to), fraction), mix(Color.blue(from), Color.blue(to), fraction));
    }

    private static int mix(int from, int to, float fraction) {
        // Linear per channel, then rounded: from 0 to 255 at fraction 0.5 gives 127.5, which
        // rounds to 128.
        return Math.round(from + (to - from) * fraction);
    }

    public static ObjectAnimator createRotateAnimator(View v, float from, float to) {
        return ObjectAnimator.ofFloat(v, "rotation", from, to);
    }

    public static boolean isPointInsideView(float x, float y, View v) {
        int[] location = new int[2];
        // Compares against the view's position on screen, so x and y must be raw screen
        // coordinates; points on the edges count as inside.
        v.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + v.getWidth() && y >= location[1] && y <= location[1] + v.getHeight();
    }

    public static boolean hitTest(View v, int x, int y) {
        // Works in the parent's coordinates: the layout bounds are shifted by the current
        // translation, rounded to whole pixels.
        return hitTestOnlyX(v, x) && y >= v.getTop() + Math.round(v.getTranslationY())
                && y <= v.getBottom() + Math.round(v.getTranslationY());
    }

    public static boolean hitTestOnlyX(View v, int x) {
        return x >= v.getLeft() + Math.round(v.getTranslationX()) && x <= v.getRight() + Math.round(v.getTranslationX());
    }

    public static void showKeyboard(EditText editText, Activity activity) {
        // Focus comes first so the input method has a focused view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(TextView name, TextView tag, TextView tags, View rmb, TextView price, TextView qi, View original) {
        setVisibility(View.INVISIBLE, name, tag, tags, rmb, price, qi, original);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A vertical list that asks for more when fewer than itemsBeforeMore rows are left below.
     */
    public static void setLinearStyle(SuperRecyclerView recyclerView, Context context, SwipeRefreshLayout.OnRefreshListener refreshListener,
                                      OnMoreListener moreListener, int itemsBeforeMore, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A null refreshListener leaves pull-to-refresh unset, while the more listener is always
        // installed.
        if (refreshListener != null) recyclerView.setRefreshListener(refreshListener);
        recyclerView.setRefreshingColorResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        recyclerView.setupMoreListener(moreListener, itemsBeforeMore);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The body of a form post: name=value pairs, URL-encoded as UTF-8, joined by '&'.
     */
    public static String getParams(List<NameValuePair> params) {
        // Example: the pairs (a, 1) and (b, x y) become "a=1&b=x+y".
        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * A reply body built locally, holding only a message field.
     */
    public static JSONObject get400Json() {
        return message("440000");
    }

    public static JSONObject get401Json() {
        return message("440011");
    }

    public static JSONArray get401JsonArray() {
        // The same object, wrapped as the only element of an array.
        return new JSONArray().put(get401Json());
    }

    private static JSONObject message(String message) {
        try {
            return new JSONObject().put("message", message);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A reply may set a new session id (Set-Cookie: sid=...) and carries the waiter's permissions
     * (Authority: bits). Header names are compared without case; an absent header changes nothing.
     */
    public static void updateSidAndAuthority(Map<String, List<String>> headerFields) {
        for (Map.Entry<String, List<String>> header : headerFields.entrySet()) {
            // HttpURLConnection lists the status line under a null key, so such entries are
            // skipped.
            if (header.getKey() == null) continue;
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    // Example: "sid=abc; Path=/" splits into "sid=abc" and "Path=/", and the first
                    // sets sid to abc. If several cookies carry sid, the last one wins.
                    for (String part : cookie.split(";")) {
                        part = part.trim();
                        if (part.startsWith("sid=")) Waiter.getInstance().setSid(part.substring(4));
                    }
                }
            } else if ("Authority".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                // Only the first Authority value is used, trimmed and read as a long. Text that is
                // not a number throws NumberFormatException to the caller.
                Waiter.getInstance().setAuthority(Long.parseLong(header.getValue().get(0).trim()));
            }
        }
    }
}
