/*
 * Robolectric tests of the 流水 page under the service tab. openRecords launches the app, logs in
 * and opens that page; the tests then read CalterexWaiterApplication.todayOrders through the
 * orders alias and the cards of its RecyclerView. Refunds and reprints are driven through card
 * buttons, dialogs and RefundActivity, then checked against `server`. The last group builds Order,
 * MealInOrder and GetOrderAsyncTask directly from server JSON. openRecords sets main, which
 * returnResult needs, so returnResult works only after openRecords has run.
 */
package com.calterex.braecowaiter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Common.RefundActivity;
import com.calterex.braecowaiter.Controllers.Service.Order.ServiceRecordFragment;
import com.calterex.braecowaiter.Enums.GetOrderType;
import com.calterex.braecowaiter.Interfaces.OnGetOrderAsyncTaskListener;
import com.calterex.braecowaiter.Model.AuthorityManager;
import com.calterex.braecowaiter.Model.MealInOrder;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.Tasks.GetOrderAsyncTask;
import com.calterex.braecowaiter.Tasks.SetPasswordAsyncTask;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 流水 page of the 服务 tab: today's orders, refresh, details, refund and reprint.
 */
public class OrderRecordTest extends AppTestCase {

    /**
     * The app fills this same static list, so the waits read the loading progress straight from
     * it.
     */
    private static final List<Order> orders = CalterexWaiterApplication.todayOrders;
    private NewMainActivity main;

    @Test
    public void todaysOrdersComeTenAtATimeAndMoreAtTheEnd() throws Exception {
        // Six new orders on top of the six preloaded ones give twelve: a full first page of ten
        // plus two more.
        for (int i = 0; i < 6; i++) {
            server.placeDineInOrder(2, "[{\"id\":18,\"s\":1}]");
        }
        openRecords("waiter");
        waitFor(() -> orders.size() >= 10);
        RecyclerView list = list();
        // Showing the last loaded row makes the list ask for the next page.
        list.scrollToPosition(9);
        waitFor(() -> orders.size() == 12);
        settle(200);
        assertEquals(12, list.getAdapter().getItemCount());
        // After the two loads, the page counter reads 3.
        assertEquals(3, CalterexWaiterApplication.todayOrdersPage);
        // Orders are listed newest first, so the highest id leads and 1001 comes last.
        assertEquals(1020, orders.get(0).getOrderId());
        assertEquals(1001, orders.get(11).getOrderId());
    }

    @Test
    public void withoutOrdersTheEmptyTipShows() {
        server.clearOrders();
        openRecords("waiter");
        TextView tip = (TextView) page().findViewById(R.id.empty_tip);
        // The tip shows the loading text before the first reply and is checked before waiting.
        assertEquals("加载流水订单中", tip.getText().toString());
        waitFor(() -> "今日尚未有流水订单".equals(tip.getText().toString()));
        assertTrue(tip.isShown());
    }

    @Test
    public void withoutPermissionTheTipShows() {
        // The limited account has no right to see the page: a dialog names the missing right, the
        // tip explains it and nothing is loaded.
        openRecords("limited");
        assertTrue(waitForDialogText().contains("查看流水订单"));
        assertTrue(((TextView) page().findViewById(R.id.empty_tip)).getText().toString().contains("没有浏览流水订单的权限"));
        assertTrue(orders.isEmpty());
    }

    @Test
    public void pullingRefreshesTheList() {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        int id = server.placeDineInOrder(3, "[{\"id\":18,\"s\":1}]");
        // onRefresh is called directly, in place of the pull gesture.
        CalterexWaiterApplication.serviceRecordFragment.onRefresh();
        waitFor(() -> orders.size() == 7);
        // The new order appears at the top, and the count rises by exactly one, which shows the
        // list was replaced rather than appended to.
        assertEquals(id, orders.get(0).getOrderId());
        // a failed refresh asks for another pull, which loads again
        server.setDown(true);
        CalterexWaiterApplication.serviceRecordFragment.onRefresh();
        // String.valueOf guards against there being no toast yet, which would make startsWith
        // throw.
        waitFor(() -> String.valueOf(latestToast()).startsWith("获取今日流水订单失败"));
        server.setDown(false);
        CalterexWaiterApplication.serviceRecordFragment.onRefresh();
        waitFor(() -> orders.size() == 7);
    }

    @Test
    public void onATurnedScreenATouchOutsideClosesTheFilterPanel() {
        openRecords("waiter");
        // A second NewMainActivity is built and recreated to stand for a turned screen, and the
        // record fragment is found in the new instance.
        ActivityController<NewMainActivity> turned = Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        turned.recreate();
        View page = null;
        for (Fragment f : turned.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceRecordFragment) page = f.getView();
        }
        page.findViewById(R.id.filter).performClick();
        View panel = page.findViewById(R.id.filter_layout);
        // The panel opens with an animation, so its visibility is read after settling.
        settle(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch down at 0,0 on the activity falls outside the panel and must close it.
        turned.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle(500);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void anExpandedCardShowsMealsSetsDiscountsAndRemark() {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        assertTrue(expand(1001).contains("订单备注：少放辣"));
        String set = expand(1003);
        assertTrue(set, set.contains("商务套餐") && set.contains("扬州炒饭(标准) ×1") && set.contains("柠檬茶(加冰) ×1"));
        String discount = expand(1002);
        // The discount is shown as its name, then a line break, then -¥11, and an order without a
        // remark has no remark section.
        assertTrue(discount, discount.contains("第二份半价\n-¥11"));
        assertFalse(discount.contains("订单备注"));
    }

    @Test
    public void aRefundSendsTheChosenCountsAndReasonAndTheCardShowsIt() throws Exception {
        RefundActivity refund = openRefund(1001);
        // No counts are chosen yet, so the total starts at zero.
        assertEquals("退款金额：¥0", text(refund, R.id.total));
        ListView meals = (ListView) refund.findViewById(R.id.list_view);
        row(meals, 2).findViewById(R.id.plus).performClick();
        row(meals, 0).findViewById(R.id.plus).performClick();
        assertEquals("退款金额：¥50", text(refund, R.id.total));
        // Clicking the body of a row opens the reason dialog, whose text field is filled before
        // ok.
        row(meals, 3).findViewById(R.id.base).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("上错菜");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The title button submits the refund, and the activity finishes only on success.
        refund.findViewById(R.id.title_edit).performClick();
        waitFor(refund::isFinishing);
        JSONObject order = new JSONObject(server.order(1001));
        // The server price falls from 74 to 24 once the chosen meals are refunded.
        assertEquals(24, order.getDouble("price"), 0.001);
        assertEquals("上错菜", order.getString("refund_reason"));
        // Handing the result back to main makes it reload the order and toast the update.
        returnResult(refund);
        waitFor(() -> "更新退款订单成功".equals(latestToast()));
        String card = expand(1001);
        assertTrue(card, card.contains("宫保鸡丁(微辣、【已退款】)") && card.contains("柠檬茶(常温、【已退款】)") && card.contains("24.00"));
    }

    @Test
    public void aRefundWithAWrongPasswordShowsTheMessage() throws Exception {
        RefundActivity refund = openRefund(1001);
        // The password is changed before the refund is sent; a null listener is passed because
        // only completion is awaited.
        SetPasswordAsyncTask change = new SetPasswordAsyncTask(null, "654321");
        change.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> change.getStatus() == AsyncTask.Status.FINISHED);
        row((ListView) refund.findViewById(R.id.list_view), 1).findViewById(R.id.plus).performClick();
        refund.findViewById(R.id.title_edit).performClick();
        String dialog = waitForDialogText();
        // The refusal keeps the activity open and leaves the price at 74.
        assertTrue(dialog, dialog.contains("退款失败（网络异常）"));
        assertFalse(refund.isFinishing());
        assertEquals(74, new JSONObject(server.order(1001)).getDouble("price"), 0.001);
        refund.findViewById(R.id.title_back).performClick();
        returnResult(refund);
        // Leaving without a successful refund produces no refund toast on the main screen.
        assertFalse(String.valueOf(latestToast()).contains("退款操作"));
    }

    @Test
    public void aRefundNeedsItsPermission() {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        // The authority is set to a value under which the refund button shows the dialog naming
        // that right.
        AuthorityManager.setAuthority(2048L);
        card(1001).findViewById(R.id.refund).performClick();
        assertTrue(waitForDialogText().contains("为客人退款"));
        // Nothing is started, so no refund screen opens.
        assertNull(nextStarted(null));
    }

    @Test
    public void aReprintGoesToTheChosenPrinters() throws Exception {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        card(1002).findViewById(R.id.reprint).performClick();
        // The dialog lists the three printers, one per line.
        assertTrue(waitForDialogText().contains("厨房\n前台\n吧台"));
        ListView printers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.printers);
        printers.getAdapter().getView(2, null, printers).findViewById(R.id.base).performClick();
        // The row the next layout builds keeps the tick.
        assertTrue(((CheckBox) printers.getAdapter().getView(2, null, printers).findViewById(R.id.printer_check)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "重新打印订单成功".equals(latestToast()));
        JSONObject job = new JSONArray(server.printLog()).getJSONObject(0);
        assertEquals(1002, job.getInt("order"));
        // Choosing the third row sends printer 3 alone.
        assertEquals("[3]", job.getJSONArray("printers").toString());

        // a refusal is shown as such
        card(1002).findViewById(R.id.reprint).performClick();
        waitForDialogText();
        printers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.printers);
        printers.getAdapter().getView(2, null, printers).findViewById(R.id.base).performClick();
        // The failure is set after the printer choice but before ok, so only the print request is
        // refused.
        server.setFailure("Server busy");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "重新打印订单失败（Server busy）".equals(latestToast()));
    }

    @Test
    public void aReprintWithoutPrintersOffersHelp() {
        // With no printers, reprint shows a dialog saying there are none, instead of the chooser.
        server.clearPrinters();
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        card(1002).findViewById(R.id.reprint).performClick();
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("打印机数量为零"));
    }

    // ---- the rules underneath -----------------------------------------------------------------

    @Test
    public void anOrderKeepsDiscountsApartAndTellsItsRefundState() throws Exception {
        Order discounted = order(1002);
        // The discount line is kept in getDiscounts and not counted among the meals.
        assertEquals(2, discounted.getMeals().size());
        assertEquals("第二份半价", discounted.getDiscounts().get(0).getName());
        assertEquals("8.5折", discounted.getMeals().get(0).getDcString());
        assertTrue(discounted.isAbleRefund());
        Order takeaway = order(1006);
        // The fourth line of takeaway 1006 is the delivery fee, which cannot be refunded.
        assertEquals("配送费", takeaway.getMeals().get(3).getName());
        assertFalse(takeaway.getMeals().get(3).isAbleToRefund());
        Order refunded = order(1013);
        assertFalse(refunded.isAbleRefund());
        assertEquals("已全额退款", refunded.getRefundString());
        // Three unlabelled lines give two meals and no discounts; the meal whose property holds
        // 【已退款】 counts as refunding or refunded, and the order reports 不可退款.
        Order unlabelled = new Order(new JSONObject("{\"content\":[{\"id\":2,\"price\":0},{\"id\":3,\"price\":2},"
                + "{\"id\":11,\"price\":38,\"property\":[\"不辣\",\"【已退款】\"]}]}"));
        assertEquals(0, unlabelled.getDiscounts().size());
        assertEquals(2, unlabelled.getMeals().size());
        assertTrue(unlabelled.getMeals().get(1).isRefundingOrRefunded());
        assertFalse(unlabelled.isAbleRefund());
        assertEquals("不可退款", unlabelled.getRefundString());
    }

    @Test
    public void aSetLineMergesItsSubMealsAndRefundsWithTheCountChosenLast() throws Exception {
        Order order = order(1004);
        MealInOrder set = order.getMeals().get(0);
        assertTrue(set.isSet() && set.isAbleToRefund());
        // The set line merges its sub-meals into three, and the third carries a count of 2.
        assertEquals(3, set.getSubMeals().size());
        assertEquals("酸梅汤(常温)", set.getSubMeals().get(2).getPropertyString());
        assertEquals(2, set.getSubMeals().get(2).getSum());
        assertNull(set.getRefundAttributesString());
        // Only the last count asked for is used: after asking for 2, asking for 1 yields sum 1.
        set.getRefundJson(2);
        JSONObject refund = set.getRefundJson(1);
        assertEquals(1, refund.getInt("sum"));
        // The property array in the refund JSON equals the one the server holds for the set line.
        assertEquals(new JSONObject(server.order(1004)).getJSONArray("content").getJSONObject(0).getJSONArray("property").toString(),
                refund.getJSONArray("property").toString());
        // A set counts as refunded when a sub-meal's property list holds 【已退款】.
        MealInOrder refundedSet = new MealInOrder(new JSONObject("{\"id\":24,\"type\":1,\"property\":[[{\"id\":15,\"p\":[\"【已退款】\"]}]]}"));
        assertFalse(refundedSet.isAbleToRefund());
        assertTrue(refundedSet.isRefundingOrRefunded());
    }

    @Test
    public void aPageComesWithTheSumAndAStaleReplyIsDropped() {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        final ArrayList<Order> day = new ArrayList<>();
        final int[] sum = {-1};
        OnGetOrderAsyncTaskListener listener = new OnGetOrderAsyncTaskListener() {
            public void success(int orderNum) {
                sum[0] = orderNum;
            }

            public void fail(String errmsg) {
            }

            public void signOut() {
            }
        };
        // The current day task id is 7, so the task built with id 6 is stale and its reply is
        // dropped.
        GetOrderAsyncTask.DAY_TASK_ID = 7;
        GetOrderAsyncTask stale = new GetOrderAsyncTask(listener, 1, 6, day, GetOrderType.DAY);
        // Both tasks get the same three arguments as text and fill the same list.
        stale.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", "" + Long.MAX_VALUE / 1000, "10");
        new GetOrderAsyncTask(listener, 2, 7, day, GetOrderType.DAY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", "" + Long.MAX_VALUE / 1000, "10");
        // The current task reports the total of 14 orders; the wait also needs the stale task
        // finished, so a late append from it would show in the size.
        waitFor(() -> sum[0] == 14 && stale.getStatus() == AsyncTask.Status.FINISHED);
        // Only the four orders of page 2 are in the list, the last being 1014.
        assertEquals(4, day.size());
        assertEquals(1014, day.get(3).getOrderId());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /**
     * Starts the app, logs in as the given account and opens 服务 → 流水.
     */
    private void openRecords(String user) {
        // Each call builds a new main screen, so the last call's activity is the one kept in main.
        Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        login(next(LoginActivity.class), user, "123456");
        main = waitForNext(NewMainActivity.class);
        main.findViewById(R.id.tab_service).performClick();
        // The service tab creates the record fragment later, so it is polled before the third tab
        // is clicked.
        waitFor(() -> CalterexWaiterApplication.serviceRecordFragment != null && page() != null);
        ((SmartTabLayout) main.findViewById(R.id.service_tab)).getTabAt(2).performClick();
    }

    private View page() {
        return CalterexWaiterApplication.serviceRecordFragment.getView();
    }

    private RecyclerView list() {
        return ((SuperRecyclerView) page().findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /**
     * The card of an order, scrolled into view.
     */
    private View card(int orderId) {
        // Linear search through the loaded orders; an id that is not loaded runs past the end and
        // throws.
        int position = 0;
        while (orders.get(position).getOrderId() != orderId) position++;
        // The list only binds rows near the screen, so the card is scrolled into view and laid out
        // before its holder is read.
        list().scrollToPosition(position);
        settle(100);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String expand(int orderId) {
        View card = card(orderId);
        // A click toggles the details; the texts are read only once the expansion has finished
        // animating, so they include everything.
        card.performClick();
        ExpandableLayout details = (ExpandableLayout) card.findViewById(R.id.expandable_layout);
        waitFor(() -> details.isShow() && !details.isAnimationRunning());
        return texts(card);
    }

    private RefundActivity openRefund(int orderId) {
        openRecords("waiter");
        waitFor(() -> orders.size() == 6);
        card(orderId).findViewById(R.id.refund).performClick();
        // The refund button starts RefundActivity, which next returns built.
        return next(RefundActivity.class);
    }

    private void returnResult(Activity child) {
        // The child's own intent stands as the request, and its result code and data reach main as
        // if it had returned.
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row every call.
        return list.getAdapter().getView(position, null, list);
    }

    private static Order order(int id) throws Exception {
        // Parses the server's current JSON for the order, so refunds made earlier in a test are
        // included.
        return new Order(new JSONObject(server.order(id)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
