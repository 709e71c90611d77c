/*
 * Drives the statistics screen reached from the 我 tab under Robolectric, checking both the
 * Statistic singleton and the text the window shows. Each UI test opens the screen through openMe.
 * It then waits in waitLoaded until Statistic is prepared and no loading dialog shows. After that
 * it acts through clicks, synthetic touch events or the picker dialogs. Statistic is state shared
 * by the screen, the axis helpers in CalterexWaiterUtils and the tests, so waitLoaded must run
 * after each period change before numbers are read. The last two tests call Statistic directly,
 * with no screen, to check report parsing and the slots and labels of each period type.
 */
package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Me.Statistic.MeFragmentStatistic;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Enums.OrderType;
import com.calterex.braecowaiter.Enums.StatisticType;
import com.calterex.braecowaiter.Model.ChannelStatistic;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我 → 统计: the statistics of a period from the stand-in's orders, and the settlement ticket.
 */
public class MeStatisticTest extends AppTestCase {

    /** Starts the app, opens 我 and taps the row with the given title; returns the screen it opens. */
    static <T extends Activity> T openMe(AppTestCase test, String row, Class<T> type) {
        // The row must be tapped before next is asked for the activity of the given type.
        tapMeRow(test.startLoggedIn(), row);
        return test.next(type);
    }

    /** On the main screen, opens 我 and taps the row with the given title. */
    static void tapMeRow(NewMainActivity main, String row) {
        main.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) main.findViewById(R.id.me_container).findViewById(R.id.list_view);
        // Each adapter item is cast to a Map and matched on its "title" key. If several rows share
        // the title, each of them is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                // With a null view, position i is passed as both the position and the id.
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Lets the main looper's clock run on, so posted and delayed work (pager, charts) happens. */
    static void runFor(long millis) {
        // idleFor moves the paused main looper's clock on and runs every task that falls due
        // within that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MeFragmentStatistic open() {
        MeFragmentStatistic screen = openMe(this, "统计", MeFragmentStatistic.class);
        waitLoaded();
        return screen;
    }

    private static void waitLoaded() {
        // The screen counts as loaded when the singleton is prepared and the latest dialog is not
        // a LoadingDialog still on screen. A dismissed loading dialog, or any other kind of latest
        // dialog, passes.
        waitFor(() -> Statistic.getInstance().isPrepared() && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // The extra 1.5 s of looper time lets chart and pager work that was posted after the data
        // arrived run before the assertions.
        runFor(1500);
    }

    private static String screenText(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    private static double amount() {
        // The ALL entry is unboxed, so a report without that key would throw NullPointerException
        // here.
        return Statistic.getInstance().getAmountInformation().get(ChannelType.ALL);
    }

    private static int orders() {
        return Statistic.getInstance().getSumInformation().get(ChannelType.ALL);
    }

    /**
     * Lets the screen run and draw for a while: a pager scrolls on only while it is drawn.
     */
    private static void frames(Activity screen, int count) {
        // Each of the count rounds advances 16 ms, about one frame, and then draws the whole decor
        // view. For example, 40 frames are 640 ms of looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            runFor(16);
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A finger put down at the middle of the view, moved by dx (0: a tap) and lifted. */
    private static void touch(Activity screen, View view, float dx) {
        // Frames before the gesture let the pager settle and the views get their screen positions.
        // Frames after it let any scroll the gesture started finish.
        frames(screen, 40);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // This is the centre of the view in screen coordinates: a view at x 0 that is 320 wide
        // gives x 160.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // When dx is nonzero, four moves of a quarter each are sent 20 ms apart. For dx -100 they
        // go to x-25, x-50, x-75 and x-100, then UP at x-100 at 100 ms. When dx is 0, no move is
        // sent, so down and up at one point make a tap.
        for (int i = 1; i <= 4 && dx != 0; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        frames(screen, 40);
    }

    /** Picks a date in the date picker that the date opens, and confirms it. */
    private static void pickDate(MeFragmentStatistic screen, Calendar date) {
        screen.findViewById(R.id.calendar).performClick();
        runFor(300);
        // The picker is looked up by its fragment tag, so the 300 ms run before this must let the
        // dialog fragment attach.
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // Calendar.MONTH is zero-based and is passed through unchanged.
        picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Confirming with ok hands the date to the screen, which then starts a new load. Callers
        // run waitLoaded afterwards.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Chooses the period type in the 日结/周结/月结/年结 popup. */
    private static void choosePeriod(MeFragmentStatistic screen, int id) {
        // The popup needs looper time to appear before its item can be clicked, and again for the
        // click to take effect.
        screen.findViewById(R.id.time).performClick();
        runFor(500);
        screen.findViewById(id).performClick();
        runFor(500);
    }

    /** Taps the row of the month or year dialog that shows the text, then its ok. */
    private static void pickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.month);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh through getView. Every row whose text contains the given
            // text gets its base view clicked, so a text that matches several rows clicks each in
            // turn.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.findViewById(R.id.base).performClick();
            }
        }
        dialog.findViewById(R.id.ok).performClick();
        // Confirming starts a new request, so the helper waits for it to load before returning.
        waitLoaded();
    }

    @Test
    public void anOrderPlacedTodayIsCounted() throws Exception {
        // before and ordersBefore come from the data loaded for the default day period.
        MeFragmentStatistic screen = open();
        double before = amount();
        int ordersBefore = orders();
        assertTrue(screenText(screen).contains("营业额\n" + CalterexWaiterUtils.getShortPriceWithRMB(before)));

        // The order asks for item 18 with s 2. The turnover must grow by the price the server
        // computed, read back from the order, so the test needs no price list.
        int id = server.placeDineInOrder(1, "[{\"id\":18,\"s\":2,\"p\":[]}]");
        double price = new JSONObject(server.order(id)).getDouble("price");
        Calendar today = Calendar.getInstance();
        // Picking today again makes the screen request the day anew, so the new order is included.
        pickDate(screen, today);
        waitLoaded();

        assertEquals(before + price, amount(), 0.001);
        assertEquals(ordersBefore + 1, orders());
        String shown = screenText(screen);
        assertTrue(shown, shown.contains("营业额\n" + CalterexWaiterUtils.getShortPriceWithRMB(before + price)));
        assertTrue(shown, shown.contains("订单数\n" + (ordersBefore + 1) + "单"));
        // the waiter's order is a dine-in order, and the hour it was placed in holds it
        ChannelStatistic eatin = Statistic.getInstance().getSumData(OrderType.EATIN, ChannelType.ALL);
        // The slot index is the hour of day: an order placed at 14:xx lands in slot 14.
        assertTrue(eatin.getSumDetail()[today.get(Calendar.HOUR_OF_DAY)] >= 1);
    }

    @Test
    public void periodsAndTheirPickersAskForTheChosenPeriod() {
        MeFragmentStatistic screen = open();
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // The default is the day period, with 30 hourly slots and a single limit line on the x
        // axis.
        assertSlotsMatchLabels(30);
        assertEquals(1, ((LineChart) screen.findViewById(R.id.line_chart)).getXAxis().getLimitLines().size());

        choosePeriod(screen, R.id.statistic_week);
        // Day 1 of the current month is never later than today, so it cannot be refused as a
        // future date.
        today.set(Calendar.DAY_OF_MONTH, 1);
        pickDate(screen, today);
        waitLoaded();
        assertEquals(StatisticType.WEEK, Statistic.getInstance().getStatisticType());
        assertSlotsMatchLabels(7);
        assertTrue(((LineChart) screen.findViewById(R.id.line_chart)).getXAxis().getLimitLines().isEmpty());

        choosePeriod(screen, R.id.statistic_month);
        screen.findViewById(R.id.calendar).performClick();
        runFor(300);
        // Month rows read like "2024 年 01 月". January of the current year is never a future month.
        pickInDialog(year + " 年 01 月");
        assertEquals(StatisticType.MONTH, Statistic.getInstance().getStatisticType());
        assertEquals(1, Statistic.getInstance().getMonth());
        assertSlotsMatchLabels(31);
        // The title shows the month without zero padding, so "01" becomes "1".
        assertEquals(year + "年1月", ((TextView) screen.findViewById(R.id.calendar_text)).getText().toString());

        choosePeriod(screen, R.id.statistic_year);
        screen.findViewById(R.id.calendar).performClick();
        runFor(300);
        // Last year is picked so that the list has a row whose text contains it.
        pickInDialog(String.valueOf(year - 1));
        assertEquals(StatisticType.YEAR, Statistic.getInstance().getStatisticType());
        assertEquals(year - 1, Statistic.getInstance().getYear());
        assertSlotsMatchLabels(12);
    }

    /** The server's series have one slot per x label the chart shows. */
    private static void assertSlotsMatchLabels(int slots) {
        // All three lengths must agree: the labels come from CalterexWaiterUtils, and the counts
        // and amounts come from the latest report.
        assertEquals(slots, CalterexWaiterUtils.getXAxisValues().size());
        assertEquals(slots, Statistic.getInstance().getSumData(OrderType.ALL, ChannelType.ALL).getSumDetail().length);
        assertEquals(slots, Statistic.getInstance().getAmountData(OrderType.ALL, ChannelType.ALL).getAmountDetail().length);
    }

    @Test
    public void typesChannelsCardsAndRankings() {
        MeFragmentStatistic screen = open();
        MultiViewPager pager = (MultiViewPager) screen.findViewById(R.id.view_pager);
        LineChart lineChart = (LineChart) screen.findViewById(R.id.line_chart);

        // order type: the cards and lines follow it without a new request
        screen.findViewById(R.id.type).performClick();
        runFor(500);
        screen.findViewById(R.id.type_membership).performClick();
        runFor(1500);
        assertEquals("充值", ((TextView) screen.findViewById(R.id.type_text)).getText().toString());
        // today's one top-up in the seed: 200 by WeChat
        assertTrue(screenText(screen).contains("营业额\n¥200\n微信\n¥200"));
        screen.findViewById(R.id.type).performClick();
        runFor(500);
        screen.findViewById(R.id.type_all).performClick();
        runFor(1500);

        // channels: one line each, a tap on a channel takes its line off and on again
        int lines = ((LineData) lineChart.getData()).getDataSets().size();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cash).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.baidu).getVisibility());
        screen.findViewById(R.id.cash).performClick();
        assertEquals(lines - 1, ((LineData) lineChart.getData()).getDataSets().size());
        // the line stays off when the lines are drawn again
        screen.findViewById(R.id.type).performClick();
        runFor(500);
        screen.findViewById(R.id.type_all).performClick();
        runFor(1500);
        assertEquals(lines - 1, ((LineData) lineChart.getData()).getDataSets().size());
        screen.findViewById(R.id.cash).performClick();
        assertEquals(lines, ((LineData) lineChart.getData()).getDataSets().size());

        // cards: the arrows and a swipe move the pager, from turnover back to the order counts,
        // then on to the rankings
        int page = pager.getCurrentItem();
        assertTrue(screenText(screen).contains("营业额明细"));
        touch(screen, screen.findViewById(R.id.left_image), 0);
        assertEquals(page - 1, pager.getCurrentItem());
        assertTrue(screenText(screen).contains("订单数明细"));
        // A finger moving left by a third of the pager's width brings the next card back, from
        // page-1 to page.
        touch(screen, pager, -pager.getWidth() / 3f);
        assertEquals(page, pager.getCurrentItem());
        touch(screen, screen.findViewById(R.id.right_image), 0);
        assertEquals(page + 1, pager.getCurrentItem());
        // On the ranking card the pie layout replaces the line chart.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pie_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.line_layout).getVisibility());
        assertTrue(screenText(screen).contains("单品销量排行明细"));
        assertTrue(screenText(screen).contains(Statistic.getInstance().getDishStatistics()[0].getName()));

        // rankings: by category, then as a table
        screen.findViewById(R.id.category).performClick();
        assertTrue(screenText(screen).contains("品类销量排行明细"));
        ListView names = (ListView) screen.findViewById(R.id.pie_layout).findViewById(R.id.meal_name);
        runFor(500);
        // The name list has one row per category in the report.
        assertEquals(Statistic.getInstance().getCategoryStatistics().length, names.getAdapter().getCount());
        names.performItemClick(names.getChildAt(0), 0, 0);
        // The table view shows the sub table along with the category column header.
        screen.findViewById(R.id.table).performClick();
        runFor(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_table_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.category_head).getVisibility());
        assertTrue(screenText(screen).contains(Statistic.getInstance().getCategoryStatistics()[0].getName()));
    }

    @Test
    public void aDayBeforeTheShopOpenedIsRefused() {
        MeFragmentStatistic screen = open();
        Calendar before = Calendar.getInstance();
        // 500 days back lies before registration in the test data, so a refusal dialog appears
        // instead of a new load.
        before.add(Calendar.DAY_OF_YEAR, -500);
        pickDate(screen, before);
        assertTrue(waitForDialogText().contains("统计时间超出当前事件，或者早于注册时间。"));
    }

    @Test
    public void printingTheTicketIsRecorded() throws Exception {
        MeFragmentStatistic screen = open();
        // title_edit starts printing the settlement ticket for the period on screen, and the toast
        // names that period.
        screen.findViewById(R.id.title_edit).performClick();
        assertEquals("打印 " + Statistic.getInstance().getTimeString() + " 结算小票中", latestToast());
        // The print job is logged asynchronously, so the test waits until the log holds a "ticket"
        // entry before reading it.
        waitFor(() -> server.printLog().contains("\"ticket\""));
        JSONArray log = new JSONArray(server.printLog());
        // The last log entry is this job. It carries the day unit, the day and the order sum of
        // the shown report.
        JSONObject job = log.getJSONObject(log.length() - 1);
        assertEquals("day", job.getString("unit"));
        assertEquals(Statistic.getInstance().getDay(), job.getInt("day"));
        assertEquals(Statistic.getInstance().getOrderSum(), job.getInt("sum_order"));
    }

    @Test
    public void reportsAreReadPerOrderTypeAndChannel() throws Exception {
        Statistic statistic = Statistic.getInstance();
        statistic.setOrderType(OrderType.ALL);
        // "unit":"month" selects StatisticType.MONTH, and year 2024 with month 2 gives the time
        // string "2024年2月".
        statistic.reset(new JSONObject("{\"unit\":\"month\",\"year\":2024,\"month\":2,\"day\":1,\"sum_order\":3,"
                + "\"amount_detail\":{\"all\":{\"all\":{\"amount\":12.5,\"detail\":[1.5,null,11]},"
                + "\"wx_pub\":{\"amount\":10,\"detail\":[0,0,10]},\"p2p_wx_pub\":{\"amount\":2.5,\"detail\":[1.5,0,1]}}},"
                + "\"sum_detail\":{\"all\":{\"all\":{\"sum\":3,\"detail\":[1,null,2]},\"wx_pub\":{\"sum\":1,\"detail\":[0,0,1]},"
                + "\"p2p_wx_pub\":{\"sum\":2,\"detail\":[1,0,1]}}},"
                + "\"dish_detail\":[{\"name\":\"宫保鸡丁\",\"category\":\"热菜\",\"sum\":2,\"amount\":76}],"
                + "\"category_detail\":[{\"name\":\"热菜\",\"sum\":2,\"amount\":76}]}"));
        assertEquals(StatisticType.MONTH, statistic.getStatisticType());
        assertEquals("2024年2月", statistic.getTimeString());

        // a slot sent as null counts 0; an amount entry carries no counts, and the other way round
        ChannelStatistic amounts = statistic.getAmountData(OrderType.ALL, ChannelType.ALL);
        // The amount detail [1.5,null,11] reads as [1.5,0,11].
        assertArrayEquals(new double[]{1.5, 0, 11}, amounts.getAmountDetail(), 0);
        assertNull(amounts.getSumDetail());
        assertArrayEquals(new int[]{1, 0, 2}, statistic.getSumData(OrderType.ALL, ChannelType.ALL).getSumDetail());
        assertNull(statistic.getSumData(OrderType.ALL, ChannelType.ALL).getAmountDetail());

        // the cards merge both WeChat channels; a channel or type not sent is absent, not 0
        assertEquals(12.5, statistic.getAmountInformation().get(ChannelType.WX), 0);
        assertEquals(3, (int) statistic.getSumInformation().get(ChannelType.WX));
        assertFalse(statistic.getAmountInformation().containsKey(ChannelType.CASH));
        assertNull(statistic.getAmountData(OrderType.TAKEAWAY, ChannelType.ALL));

        assertEquals("热菜", statistic.getDishStatistics()[0].getCategory());
        assertEquals(76, statistic.getCategoryStatistics()[0].getAmount(), 0);
        // The sorted strings alternate between the rank "1.\n" and the name followed by a newline.
        assertEquals("1.\n", statistic.getSortedMealsString()[0]);
        assertEquals("宫保鸡丁\n", statistic.getSortedMealsString()[1]);

        // a later report keeps what it does not send
        statistic.reset(new JSONObject("{\"sum_order\":4}"));
        // Only sum_order is sent here, so year and the dish list are kept from the first report.
        assertEquals(4, statistic.getOrderSum());
        assertEquals(2024, statistic.getYear());
        assertEquals(1, statistic.getDishStatistics().length);
    }

    @Test
    public void periodsHaveTheirSlotsAndLabels() {
        Statistic statistic = Statistic.getInstance();
        // a day runs by the hour until 6 the next morning; slot 24, the limit line, is midnight
        statistic.setStatisticType(StatisticType.DAY);
        // Slots 0 to 23 are labelled 0时 to 23时, and 24 to 29 are labelled 0时 to 5时 again, so index
        // 24 reads 0时 and index 29 reads 5时.
        assertEquals(30, CalterexWaiterUtils.getXAxisValues().size());
        assertEquals("0时", CalterexWaiterUtils.getXAxisValues().get(24));
        assertEquals("5时", CalterexWaiterUtils.getXAxisValues().get(29));
        // a week runs Monday to Sunday, also across a month's end (1 March 2024 is a Friday)
        assertEquals("2月26日-3月3日", CalterexWaiterUtils.getTimeString(2024, 3, 1, StatisticType.WEEK));
        // Both 1 and 3 March fall in the week from Monday 26 February to Sunday 3 March.
        assertEquals("2月26日-3月3日", CalterexWaiterUtils.getTimeString(2024, 3, 3, StatisticType.WEEK));
        statistic.setStatisticType(StatisticType.WEEK);
        assertEquals(7, CalterexWaiterUtils.getXAxisValues().size());
        // a month by its days, a leap February too; a year by its months
        statistic.setStatisticType(StatisticType.MONTH);
        // The month's length follows the time set: 2024 is a leap year, so February has 29 slots,
        // while 2023 has 28.
        statistic.setTime(2024, 2, 10);
        assertEquals(29, CalterexWaiterUtils.getXAxisValues().size());
        statistic.setTime(2023, 2, 10);
        assertEquals(28, CalterexWaiterUtils.getXAxisValues().size());
        statistic.setStatisticType(StatisticType.YEAR);
        // Index 11 is the twelfth month. The YEAR time string is just the year kept from setTime.
        assertEquals("12月", CalterexWaiterUtils.getXAxisValues().get(11));
        assertEquals("2023年", statistic.getTimeString());
    }
}
