/*
 * Robolectric tests drive the main screen's message tab and the takeaway screen in two ways:
 * through actions on `server` that reach the app over its socket, and through lines posted
 * straight to CalterexWaiterApplication.mSocketHandler. They then read the outcome from tab
 * badges, page texts, dialogs, notifications and the vibrator. Replies arrive asynchronously, so
 * every check that follows a server action waits with waitFor or settle first. The static lists in
 * CalterexWaiterApplication (currentOrders, services, suspendedTakeaway) hold the shared state,
 * and handlerRules asserts on them directly. okDialog reads and closes one result dialog, so each
 * action that ends in a dialog needs exactly one okDialog before the next.
 */
package com.calterex.braecowaiter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Message.Order.MessageBookFragment;
import com.calterex.braecowaiter.Controllers.Message.Service.MessageServiceFragment;
import com.calterex.braecowaiter.Controllers.Message.Suspanded.MessageSuspanded;
import com.calterex.braecowaiter.Controllers.Message.Suspanded.MessageSuspandedTakeawayFragment;
import com.calterex.braecowaiter.Model.ActivityCollector;
import com.calterex.braecowaiter.Model.SettingsManager;
import com.calterex.braecowaiter.Model.SocketConnectionChecker;
import com.calterex.braecowaiter.Model.Waiter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 消息 tab and the push socket: dine-in orders, service calls, takeaway orders, reconnecting
 * and a duplicate login, against the stand-in's socket.
 */
public class MessagesTest extends AppTestCase {

    /**
     * JSON cart with a single line (id, s count, p property list), used for the takeaways placed
     * in two tests; the card built from it is expected to show 麻婆豆腐 and 第二份半价.
     */
    private static final String TAKEAWAY_CART = "[{\"id\":14,\"s\":2,\"p\":[\"微辣\"]}]";

    @Test
    public void switchesPagesAndBadgesCountTheLists() {
        NewMainActivity main = startLoggedIn();
        // An empty dine-in list hides its badge as INVISIBLE, and the service badge starts at the
        // one call already on the server.
        assertEquals(View.INVISIBLE, badge(main, 0).getVisibility());
        assertEquals("1", badge(main, 1).getText().toString());
        // The second call reaches the app only by push, so the badge is polled until it reads 2
        // rather than checked at once.
        server.callService("A5", "结账");
        waitFor(() -> "2".contentEquals(badge(main, 1).getText()));

        // A tab click moves the ViewPager, so getCurrentItem tracks which page is shown.
        tab(main, 1).performClick();
        assertEquals(1, pager(main).getCurrentItem());
        // page finds the fragment by class among the message fragment's children, whatever its
        // pager position.
        String calls = texts(page(main, MessageServiceFragment.class));
        assertTrue(calls, calls.contains("A3") && calls.contains("加一副碗筷") && calls.contains("A5") && calls.contains("结账"));
        tab(main, 0).performClick();
        assertEquals(0, pager(main).getCurrentItem());
    }

    @Test
    public void pushedDineInOrderAppearsWithAnAlert() {
        NewMainActivity main = startLoggedIn();
        // Earlier notifications may already be posted, so the count is taken first and exactly one
        // more is expected.
        int posted = shadowOf(notifications()).getAllNotifications().size();
        server.placeDineInOrder(2, "[{\"id\":11,\"s\":1,\"p\":[\"特辣\"]}]");
        // Both conditions are needed, because the badge text can change while the badge is still
        // INVISIBLE.
        waitFor(() -> "1".contentEquals(badge(main, 0).getText()) && badge(main, 0).getVisibility() == View.VISIBLE);
        String orders = texts(page(main, MessageBookFragment.class));
        assertTrue(orders, orders.contains("A2") && orders.contains("宫保鸡丁") && orders.contains("服务员：小王"));
        assertEquals(posted + 1, shadowOf(notifications()).getAllNotifications().size());
        // The settings are left at their defaults here; alertsFollowTheSettings covers them
        // switched off.
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void handledServiceCallLeavesAndTheServerKnows() throws Exception {
        NewMainActivity main = startLoggedIn();
        tab(main, 1).performClick();
        View calls = page(main, MessageServiceFragment.class);
        assertTrue(texts(calls).contains("加一副碗筷"));
        // findViewById returns the first deal button in the page, that is, the row of the one
        // preloaded call.
        calls.findViewById(R.id.deal).performClick();
        // A short settle is enough for the row to leave the list; the server update is awaited
        // separately below, because it arrives later.
        settle(50);
        assertFalse(texts(calls).contains("加一副碗筷"));
        // With the count back at zero, the badge hides again instead of showing 0.
        assertEquals(View.INVISIBLE, badge(main, 1).getVisibility());
        waitFor(() -> server.services().contains("\"handled\":true"));
    }

    @Test
    public void takeawayScreenAcceptsRejectsAndExecutes() throws Exception {
        startLoggedIn();
        // Logging in with pending takeaway 1006 opens the takeaway screen, which ActivityCollector
        // then returns.
        MessageSuspanded screen = ActivityCollector.find(MessageSuspanded.class);
        settle(100);
        String card = texts(screen.findViewById(R.id.recyclerview));
        // appointment_time is in seconds, so it is multiplied by 1000 for Date and formatted as
        // HH:mm in the default locale, matching what the card prints.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(new JSONObject(server.order(1006)).getLong("appointment_time") * 1000));
        for (String s : new String[]{"陈先生", "中山路88号3楼", "预约送达：", time, "宫保鸡丁", "订单备注：不要香菜", "确认接单", "拒单"}) {
            assertTrue(card, card.contains(s));
        }
        // accept, then the pushed state turns the card to 出单制作; execute takes it off the list
        screen.findViewById(R.id.deal).performClick();
        // okDialog both checks the accept result and closes it, so the next click is not hidden
        // behind the dialog.
        assertTrue(okDialog().contains("订单已确认"));
        // The new state comes as a push after the reply, so the card text is polled until the
        // button label changes.
        waitFor(() -> texts(screen.findViewById(R.id.recyclerview)).contains("出单制作"));
        screen.findViewById(R.id.deal).performClick();
        assertTrue(okDialog().contains("出单制作成功"));
        assertEquals("executed", new JSONObject(server.order(1006)).getString("state"));
        assertFalse(texts(screen.findViewById(R.id.recyclerview)).contains("陈先生"));
        // The takeaway tab badge hides once the last card has left the list.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_pager_tab).findViewById(R.id.num).getVisibility());

        // closed, the screen opens again for a new takeaway; reject asks first
        screen.findViewById(R.id.title_back).performClick();
        // A new takeaway while no takeaway screen is open starts a fresh MessageSuspanded, which
        // waitForNext returns.
        int id = server.placeTakeaway("王女士", "13800001111", "人民路1号", TAKEAWAY_CART);
        MessageSuspanded again = waitForNext(MessageSuspanded.class);
        settle(100);
        card = texts(again.findViewById(R.id.recyclerview));
        assertTrue(card, card.contains("王女士") && card.contains("麻婆豆腐") && card.contains("第二份半价") && card.contains("人民路1号"));
        assertEquals("1", ((TextView) again.findViewById(R.id.view_pager_tab).findViewById(R.id.num)).getText().toString());
        // The refund button on a takeaway card is the reject action; it asks for confirmation
        // before sending anything.
        again.findViewById(R.id.refund).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您确认要拒单吗？"));
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(okDialog().contains("拒单成功"));
        assertEquals("rejected", new JSONObject(server.order(id)).getString("state"));
        // Removal follows the pushed rejected state, so it is awaited rather than asserted right
        // after the dialog.
        waitFor(() -> !texts(again.findViewById(R.id.recyclerview)).contains("王女士"));
    }

    @Test
    public void takeawayScreenTurnedWhileAnAcceptIsPendingKeepsFollowingTheList() {
        // The main screen is built by hand instead of with startLoggedIn, so that the takeaway
        // screen's intent can be taken and the screen built under an ActivityController that can
        // recreate it.
        Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        login(next(LoginActivity.class), "waiter", "123456");
        waitForNext(NewMainActivity.class);
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        waitFor(() -> (started[0] = nextStarted(MessageSuspanded.class)) != null);
        ActivityController<MessageSuspanded> screen = Robolectric.buildActivity(MessageSuspanded.class, started[0]).setup();
        settle(100);
        screen.get().findViewById(R.id.deal).performClick();
        // Recreating right after the click means the accept reply is still pending when the old
        // instance is destroyed.
        screen.recreate();
        // the reply reaches the page that left; the pushed state reaches the new one
        waitFor(() -> texts(screen.get().findViewById(R.id.recyclerview)).contains("出单制作"));
    }

    @Test
    public void takeawayRefusalsShowTheServersReasons() throws Exception {
        startLoggedIn();
        MessageSuspanded screen = ActivityCollector.find(MessageSuspanded.class);
        // The first fragment of the takeaway screen is its list, whose reject, accept and execute
        // methods are called directly below.
        MessageSuspandedTakeawayFragment list = (MessageSuspandedTakeawayFragment) screen.getSupportFragmentManager().getFragments().get(0);
        int rejected = server.placeTakeaway("王女士", "13800001111", "人民路1号", TAKEAWAY_CART);
        // Two entries are expected: the preloaded 1006 and the takeaway just placed.
        waitFor(() -> CalterexWaiterApplication.suspendedTakeaway.size() == 2);
        // rejected twice from the same card: the server refuses the second
        list.reject(1);
        Dialog first = ShadowDialog.getLatestDialog();
        list.reject(1);
        Dialog second = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.ok).performClick();
        assertTrue(okDialog().contains("拒单成功"));
        second.findViewById(R.id.ok).performClick();
        assertTrue(okDialog().contains("拒单失败（订单已被拒单）"));

        // Each row gives the action, the order id sent as text and the dialog text expected; the
        // ids include one that is not a number and one that is missing on the server.
        String[][] cases = {
                {"accept", "x", "确认接单失败（订单号不合法）"},
                {"accept", "1001", "确认接单失败（订单号不合法）"},
                {"accept", "9999", "确认接单失败（订单不存在）"},
                {"accept", "" + rejected, "确认接单失败（订单已被拒单）"},
                {"accept", "1008", "确认接单失败（订单已被确认）"},
                {"execute", "1006", "出单制作失败（订单尚未确认接单）"},
                {"execute", "1008", "出单制作失败（订单已出单过）"},
                {"execute", "" + rejected, "出单制作失败（订单已被拒单）"},
                {"execute", "9999", "出单制作失败（订单不存在）"},
        };
        for (String[] c : cases) {
            // The ids go straight to accept or execute, without a card button, so ids with no card
            // can be tried.
            if (c[0].equals("accept")) list.accept(c[1]);
            else list.execute(c[1]);
            // The id is the assertion message, so a failure names the row that broke.
            assertTrue(c[1], okDialog().contains(c[2]));
        }
        // a refusal the app has no words for is a failure too
        server.setFailure("Server busy");
        list.accept("1006");
        assertTrue(okDialog().contains("确认接单失败（Server busy）"));
        list.execute("1006");
        assertTrue(okDialog().contains("出单制作失败（Server busy）"));
        list.reject(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(okDialog().contains("拒单失败（Server busy）"));
        // Clearing the failure lets the last step reach the real order states again.
        server.setFailure(null);

        // accepted while its reject was being confirmed
        list.reject(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        list.accept("1006");
        assertTrue(okDialog().contains("订单已确认"));
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(okDialog().contains("拒单失败（订单已被确认）"));
    }

    @Test
    public void lostConnectionIsMadeAgainAndFillsTheLists() {
        NewMainActivity main = startLoggedIn();
        // The drop is made only once one socket is up; otherwise there would be nothing to lose.
        waitFor(() -> server.connectedSockets() == 1);
        server.dropConnections();
        // The call is made while disconnected, so it can only reach the app through the lists
        // filled after reconnecting.
        server.callService("A6", "催菜");
        // the checker looks every 18 s
        long end = System.currentTimeMillis() + 25000;
        while (!"2".contentEquals(badge(main, 1).getText()) && System.currentTimeMillis() < end) {
            // settle runs the main looper between checks, so pushed updates can reach the badge.
            settle(100);
        }
        assertEquals("2", badge(main, 1).getText().toString());
        // Exactly one socket afterwards shows the reconnect did not leave a second connection
        // open.
        assertEquals(1, server.connectedSockets());
        // the checker that reconnected has ended: no thread stays behind in it
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(
                f -> f.getClassName().equals(SocketConnectionChecker.class.getName()) && f.getMethodName().equals("handle")));
    }

    @Test
    public void duplicateLoginLeadsToTheLoginScreen() {
        startLoggedIn();
        waitFor(() -> server.connectedSockets() == 1);
        // The duplicate-login push needs the socket to be connected first, hence the wait above.
        server.kickDuplicate();
        LoginActivity login = waitForNext(LoginActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("您的账号已在其他设备登录"));
        // Besides showing the login screen, the app clears the logged-in state of Waiter.
        assertFalse(Waiter.getInstance().isLoggedIn());
    }

    @Test
    public void handlerRules() throws Exception {
        NewMainActivity main = startLoggedIn();
        // Notifications and sound are switched off so the many pushes below post nothing.
        SettingsManager.getInstance().setNotification(false);
        SettingsManager.getInstance().setSound(false);
        // The flag is cleared by hand so that the heartbeat's only visible effect, setting it back
        // to true, can be checked.
        CalterexWaiterApplication.socketIsConnected = false;
        push("{\"type\":\"heartbeat\"}");
        assertTrue(CalterexWaiterApplication.socketIsConnected);

        // the same order or call again (a reconnect's hello) is not added twice
        JSONObject order = new JSONObject(server.order(1001));
        // The order is pushed twice in a row, as a reconnect would do, and must be stored once.
        push(message("order", order));
        push(message("order", order));
        assertEquals(1, CalterexWaiterApplication.currentOrders.size());
        // The first call from the server is already in the list since login, so pushing it again
        // keeps the count at 1.
        JSONObject call = new JSONArray(server.services()).getJSONObject(0);
        push(message("service", call));
        assertEquals(1, CalterexWaiterApplication.services.size());

        // badges: 99 shows the count, 100 or more "..."
        for (int i = 100; i < 198; i++) {
            // The messages are queued without idling; message serializes at once, so each line
            // keeps its own id even though call is changed in place.
            CalterexWaiterApplication.mSocketHandler.obtainMessage(0, message("service", call.put("id", i))).sendToTarget();
        }
        // The heartbeat's push idles the looper, which handles all the queued calls before the
        // badge is read.
        push("{\"type\":\"heartbeat\"}");
        assertEquals("99", badge(main, 1).getText().toString());
        // A hundredth call with a fresh id pushes the count to 100, which the badge shows as
        // "...".
        push(message("service", call.put("id", 1000)));
        assertEquals("...", badge(main, 1).getText().toString());

        // a known takeaway takes its new state; executed or rejected ones leave the list
        JSONObject takeaway = new JSONObject(server.order(1006));
        // 1006 is already in the list, so the accepted state updates that entry instead of adding
        // another.
        push(message("takeaway", takeaway.put("received", true).put("state", "accepted")));
        assertEquals(1, CalterexWaiterApplication.suspendedTakeaway.size());
        assertTrue(CalterexWaiterApplication.suspendedTakeaway.get(0).isReceived());
        // An executed state removes the takeaway from the list.
        push(message("takeaway", takeaway.put("state", "executed")));
        assertEquals(0, CalterexWaiterApplication.suspendedTakeaway.size());

        // lines that are not messages, or of another kind, change nothing
        push("not json");
        push("{\"type\":\"preorder\",\"content\":{}}");
        assertEquals(1, CalterexWaiterApplication.currentOrders.size());
    }

    @Test
    public void alertsFollowTheSettings() throws Exception {
        startLoggedIn();
        int posted = shadowOf(notifications()).getAllNotifications().size();
        SettingsManager.getInstance().setNotification(false);
        SettingsManager.getInstance().setVibrate(false);
        SettingsManager.getInstance().setSound(false);
        // The vibrator is stopped first, so a vibration left from login cannot make the last check
        // pass or fail.
        vibrator().cancel();
        server.callService("A4", "加水");
        // Waiting until the list holds two calls shows the push was handled before the alert
        // checks.
        waitFor(() -> CalterexWaiterApplication.services.size() == 2);
        assertEquals(posted, shadowOf(notifications()).getAllNotifications().size());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static void push(String line) {
        // The line becomes the message's obj with what 0, and idling the main looper runs the
        // handler before push returns, so callers can assert right away.
        CalterexWaiterApplication.mSocketHandler.obtainMessage(0, line).sendToTarget();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(String type, JSONObject content) throws Exception {
        // Wraps content in the type/content object the socket handler reads.
        return new JSONObject().put("type", type).put("content", content).toString();
    }

    private static Fragment messageFragment(NewMainActivity main) {
        // Every tab helper starts from the fragment in R.id.message_container, so they only work
        // after the main screen has a view.
        return main.getSupportFragmentManager().findFragmentById(R.id.message_container);
    }

    private static SmartTabLayout tabs(NewMainActivity main) {
        return (SmartTabLayout) messageFragment(main).getView().findViewById(R.id.view_pager_tab);
    }

    private static View tab(NewMainActivity main, int i) {
        return tabs(main).getTabAt(i);
    }

    private static TextView badge(NewMainActivity main, int i) {
        // The badge is the R.id.num text inside a tab of the message fragment's tab strip.
        return (TextView) tab(main, i).findViewById(R.id.num);
    }

    private static ViewPager pager(NewMainActivity main) {
        return (ViewPager) messageFragment(main).getView().findViewById(R.id.view_pager);
    }

    private static View page(NewMainActivity main, Class<? extends Fragment> type) {
        // Returns the view of the first child fragment of the type; with none, the AssertionError
        // names the missing page.
        for (Fragment f : messageFragment(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The texts of the latest dialog (after the loading one), closed with its button. */
    private static String okDialog() {
        // Waiting for the text first means the dialog is the result dialog and not the loading
        // one.
        String text = waitForDialogText();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking ok closes the dialog, so the next okDialog sees a new one.
        dialog.findViewById(R.id.ok).performClick();
        return text;
    }

    private static android.app.NotificationManager notifications() {
        // The real system services are returned, and shadowOf reads what was posted to them.
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
