/*
 * Builds the main screen and runs the session's push connection. onCreate wires the bottom tabs
 * and the service pager, keeping each fragment in CalterexWaiterApplication's static fields. It
 * then creates SocketHandler and only after that calls connect, because the reader thread posts
 * each line to that handler. The reader, newThread, opens the socket, says hello with the session
 * id and reads lines. SocketHandler parses them on the main thread into the shared lists
 * currentOrders, services and suspendedTakeaway and raises alerts, while a
 * SocketConnectionChecker, started once per process, replaces dropped sockets.
 */
package com.calterex.braecowaiter.Controllers.Common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ForceToLoginType;
import com.calterex.braecowaiter.Controllers.Me.MeFragment;
import com.calterex.braecowaiter.Controllers.Message.MessageFragment;
import com.calterex.braecowaiter.Controllers.Message.Suspanded.MessageSuspanded;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragment;
import com.calterex.braecowaiter.Controllers.Service.Order.ServiceRecordFragment;
import com.calterex.braecowaiter.Controllers.Service.Vip.ServiceVipFragment;
import com.calterex.braecowaiter.Model.ActivityCollector;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Order;
import com.calterex.braecowaiter.Model.Service;
import com.calterex.braecowaiter.Model.SettingsManager;
import com.calterex.braecowaiter.Model.SocketConnectionChecker;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.DoubleClickListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The main screen: three bottom tabs, 消息 (messages), 服务 (a pager of members, ordering and
 * today's orders) and 我 (settings). Without a session it sends the user to the login screen.
 */
public class NewMainActivity extends CalterexAppCompatActivity {

    /**
     * Their count fixes the number of service pages and the offscreen limit.
     */
    private static final String[] SERVICE_TITLES = {"会员", "点餐", "流水"};

    /**
     * The thread that reads the push socket.
     */
    public static Thread newThread;

    /**
     * Static, so the checker starts once per process, however many main screens are created.
     */
    private static boolean checking = false;

    private View[] containers;
    private TextView[] tabs;
    private ViewPager servicePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the screen hands over to login and builds nothing, not even the
        // socket.
        if (!Waiter.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_new_main);

        containers = new View[]{findView(R.id.message_container), findView(R.id.service_container), findView(R.id.me_container)};
        tabs = new TextView[]{(TextView) findView(R.id.tab_message), (TextView) findView(R.id.tab_service), (TextView) findView(R.id.tab_me)};

        // Stored in the application before it is added, as the service pages are below.
        CalterexWaiterApplication.meFragment = new MeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_container, new MessageFragment())
                .replace(R.id.me_container, CalterexWaiterApplication.meFragment)
                .commit();

        servicePager = (ViewPager) findView(R.id.service_pager);
        // A limit of 2 keeps all three pages alive while the user swipes.
        servicePager.setOffscreenPageLimit(SERVICE_TITLES.length - 1);
        servicePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 match SERVICE_TITLES; each new page is also stored in the
                // application.
                switch (position) {
                    case 0:
                        return CalterexWaiterApplication.serviceVipFragment = new ServiceVipFragment();
                    case 1:
                        return CalterexWaiterApplication.serviceMenuFragment = new ServiceMenuFragment();
                    default:
                        return CalterexWaiterApplication.serviceRecordFragment = new ServiceRecordFragment();
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A recreated screen finds its pages without getItem, so they are kept here too.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof ServiceVipFragment) CalterexWaiterApplication.serviceVipFragment = (ServiceVipFragment) fragment;
                if (fragment instanceof ServiceMenuFragment) CalterexWaiterApplication.serviceMenuFragment = (ServiceMenuFragment) fragment;
                if (fragment instanceof ServiceRecordFragment) CalterexWaiterApplication.serviceRecordFragment = (ServiceRecordFragment) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return SERVICE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SERVICE_TITLES[position];
            }
        });
        // Restores the page chosen last, which the application keeps while the process lives.
        servicePager.setCurrentItem(CalterexWaiterApplication.lastServiceChoice);
        servicePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CalterexWaiterApplication.lastServiceChoice = position;
            }
        });
        ((SmartTabLayout) findView(R.id.service_tab)).setViewPager(servicePager);

        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i for the listener to capture.
            final int choice = i;
            tabs[i].setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    select(choice);
                }

                @Override
                public void onDoubleClick(View v) {
                    // Only the service tab reacts to a double tap, by scrolling its current page
                    // to the top.
                    if (choice == 1) scrollServiceToTop();
                }
            });
        }
        // Also restores the bottom tab chosen last.
        select(CalterexWaiterApplication.nowParentChoice);

        // The handler must exist before connect runs, since the reader posts each line to it.
        CalterexWaiterApplication.mSocketHandler = new SocketHandler(this);
        connect();
    }

    /**
     * A new session's push socket: the lists start empty and the server sends what is pending
     * after the hello. newThread connects and greets as SocketConnectionChecker does, starts that
     * checker once, then reads the app's current socket (the checker replaces it when it
     * reconnects) until the session ends or another main screen takes over.
     */
    private void connect() {
        CalterexWaiterApplication.currentOrders.clear();
        CalterexWaiterApplication.services.clear();
        CalterexWaiterApplication.suspendedTakeaway.clear();
        newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier socket is closed first, which breaks the blocking read of the
                    // reader that used it.
                    if (CalterexWaiterApplication.socket != null) CalterexWaiterApplication.socket.close();
                    Socket socket = new Socket(Waiter.getInstance().getUrl(), Waiter.getInstance().getPort());
                    CalterexWaiterApplication.bufferedReaderIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    CalterexWaiterApplication.printWriterOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
                    // The socket is published only after its reader and writer are set.
                    CalterexWaiterApplication.socket = socket;
                    // The session id goes as a JSON string: a sid of abc gives
                    // {"type":"hello","content":"abc"}.
                    CalterexWaiterApplication.printWriterOut.print(CalterexWaiterUtils.getInstance().newString("hello", "" + '\"' + Waiter.getInstance().getSid() + '\"'));
                    CalterexWaiterApplication.printWriterOut.flush();
                } catch (IOException e) {
                    // The checker connects again at its next round.
                    CalterexWaiterUtils.log("Socket: " + e);
                }
                // The checker starts even when this connection failed, so that it can retry.
                startChecker();
                read();
            }
        }, "socket-reader");
        // A daemon thread does not keep the process alive on its own.
        newThread.setDaemon(true);
        newThread.start();
    }

    /**
     * Synchronized so that two readers starting together cannot both see checking as false.
     */
    private static synchronized void startChecker() {
        if (!checking) {
            checking = true;
            new SocketConnectionChecker();
        }
    }

    /**
     * Hands each line to the handler on the main thread. When the connection ends it tells the
     * checker (socketIsConnected false) and waits for the socket the checker opens next.
     */
    private static void read() {
        // The loop ends when another connect has replaced newThread or when the session has been
        // signed out.
        while (newThread == Thread.currentThread() && Waiter.getInstance().isLoggedIn()) {
            // Read afresh each round, so a reader that the checker installs is used on the next
            // pass.
            BufferedReader in = CalterexWaiterApplication.bufferedReaderIn;
            String line = null;
            try {
                // A null reader gives a null line, which is handled like a closed connection.
                if (in != null) line = in.readLine();
            } catch (IOException e) {
                // the socket was closed
            }
            if (line != null) {
                // The handler runs on the main looper, so the line is processed on the main
                // thread.
                CalterexWaiterApplication.mSocketHandler.obtainMessage(0, line).sendToTarget();
                continue;
            }
            // Marks the connection down only if the checker has not already replaced this reader;
            // otherwise a fresh connection would be reported as lost.
            if (in == CalterexWaiterApplication.bufferedReaderIn) CalterexWaiterApplication.socketIsConnected = false;
            try {
                // Waits 100 ms before looking for a new reader, so a dead connection does not spin
                // the loop.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the reader.
                return;
            }
        }
    }

    private void select(int choice) {
        // The choice is kept in the application, so a recreated screen opens on the same tab.
        CalterexWaiterApplication.nowParentChoice = choice;
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one container is visible and its tab is coloured primaryYellow; the others
            // are gone and white.
            containers[i].setVisibility(i == choice ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == choice ? R.color.primaryYellow : R.color.white));
        }
    }

    private void scrollServiceToTop() {
        // Only the ordering and records pages scroll; the members page has no such action, and a
        // page not yet created is skipped.
        if (servicePager.getCurrentItem() == 1 && CalterexWaiterApplication.serviceMenuFragment != null) {
            CalterexWaiterApplication.serviceMenuFragment.scrollToTop();
        } else if (servicePager.getCurrentItem() == 2 && CalterexWaiterApplication.serviceRecordFragment != null) {
            CalterexWaiterApplication.serviceRecordFragment.scrollToTop();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the records' filter panel closes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && CalterexWaiterApplication.serviceRecordFragment != null) {
            CalterexWaiterApplication.serviceRecordFragment.onTouch(ev.getRawX(), ev.getRawY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the application's exit instead of finishing only this screen.
        CalterexWaiterApplication.exit();
    }

    /**
     * Takes the lines the push socket delivers, on the main thread: new dine-in orders, service
     * calls and takeaway orders go to their lists, badges and pages, with an alert for each new
     * one; a duplicate login ends the session.
     */
    public static class SocketHandler extends Handler {

        /**
         * Id of the notification channel used on API 26 and later.
         */
        private static final String CHANNEL = "messages";

        /**
         * A weak reference, since the handler is kept in a static field of the application and
         * would otherwise hold on to a finished screen.
         */
        private WeakReference<NewMainActivity> activity;
        /**
         * Each alert takes the next id, starting at 1, so notifications stack instead of replacing
         * one another.
         */
        private int notificationId = 0;

        public SocketHandler(NewMainActivity activity) {
            // Bound to the main looper, so messages run on the UI thread whichever thread created
            // the handler.
            super(Looper.getMainLooper());
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any line counts as proof that the connection is alive, even one that then fails to
            // parse.
            CalterexWaiterApplication.socketIsConnected = true;
            try {
                JSONObject message = new JSONObject((String) msg.obj);
                JSONObject content = message.optJSONObject("content");
                // optString gives an empty string when type is missing, and the default case
                // ignores it.
                switch (message.optString("type")) {
                    case "order":
                        Order order = new Order(content);
                        // An order already listed under the same id is not added again and raises
                        // no alert, but the counts below still refresh.
                        if (indexOf(CalterexWaiterApplication.currentOrders, order.getId()) < 0) {
                            CalterexWaiterApplication.currentOrders.add(order);
                            alert("新的堂食订单", order.getTable() + "：订单号 " + order.getId());
                        }
                        break;
                    case "service":
                        Service service = new Service(content);
                        for (Service s : CalterexWaiterApplication.services) {
                            // A repeated service call returns before the refresh below.
                            if (s.getId() == service.getId()) return;
                        }
                        CalterexWaiterApplication.services.add(service);
                        if (CalterexWaiterApplication.messageServiceFragmentRecyclerViewAdapter != null)
                            CalterexWaiterApplication.messageServiceFragmentRecyclerViewAdapter.notifyDataSetChanged();
                        alert("服务呼叫", service.getTable() + "：" + service.getContent());
                        break;
                    case "takeaway":
                        // Takeaways refresh their own screen, not the message tab.
                        takeaway(content);
                        return;
                    case "duplicate_login":
                        // Ends the session with F_DUPLICATE_USER, so the login screen shows the
                        // matching tip.
                        CalterexWaiterUtils.forceToLogin(ForceToLoginType.F_DUPLICATE_USER);
                        return;
                    default:
                        return;
                }
                // The message tab is found by its container; if the screen is gone or the tab is
                // not attached, nothing refreshes.
                MessageFragment fragment = activity.get() == null ? null
                        : (MessageFragment) activity.get().getSupportFragmentManager().findFragmentById(R.id.message_container);
                if (fragment != null) {
                    fragment.setOrderNum();
                    fragment.setServiceNum();
                    fragment.notifyOrderDataSetChanged();
                }
            } catch (JSONException | RuntimeException e) {
                // A line that is not JSON, or a model that throws while reading it, is logged and
                // dropped.
                CalterexWaiterUtils.log("Socket: " + msg.obj + " " + e);
            }
        }

        /**
         * A known takeaway takes its new state (executed or rejected ones leave the list); a new
         * one is added and opens the takeaway screen unless it is open already.
         */
        private void takeaway(JSONObject content) {
            // Known and executed or rejected: removed. Known with any other state: replaces the
            // old entry. New and already done: ignored. New and pending: added, with an alert.
            Order order = new Order(content);
            ArrayList<Order> list = CalterexWaiterApplication.suspendedTakeaway;
            String state = content.optString("state");
            boolean done = "executed".equals(state) || "rejected".equals(state);
            int i = indexOf(list, order.getId());
            if (i >= 0 && done) {
                list.remove(i);
            } else if (i >= 0) {
                list.set(i, order);
            } else if (!done) {
                list.add(order);
                alert("新的外卖订单", order.getEaterName() + "：" + order.getAddress());
            }
            // An open takeaway screen refreshes its count and list.
            MessageSuspanded screen = ActivityCollector.find(MessageSuspanded.class);
            if (screen != null) {
                screen.setTakeawayNum();
                screen.notifyOrderDataSetChanged();
            } else if (i < 0 && !done) {
                Context context = CalterexWaiterApplication.getAppContext();
                context.startActivity(new Intent(context, MessageSuspanded.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }

        private static int indexOf(ArrayList<Order> orders, String id) {
            for (int i = 0; i < orders.size(); i++) {
                // Ids are compared as strings; a null id in the list would throw, and
                // handleMessage catches and logs that.
                if (orders.get(i).getId().equals(id)) return i;
            }
            return -1;
        }

        /**
         * Notification, sound and vibration, each as SettingsManager says.
         */
        private void alert(String title, String text) {
            Context context = CalterexWaiterApplication.getAppContext();
            SettingsManager settings = SettingsManager.getInstance();
            if (settings.isNotification()) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist from API 26 on; creating one with an existing id again does not
                // make a second channel.
                if (Build.VERSION.SDK_INT >= 26)
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
                // Tapping the notification brings back the main screen, clearing the screens above
                // it instead of starting another.
                Intent intent = new Intent(context, NewMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Every alert uses request code 0 and the same intent, so all notifications share
                // one PendingIntent; FLAG_IMMUTABLE is set from API 23, where it exists.
                manager.notify(++notificationId, new NotificationCompat.Builder(context, CHANNEL)
                        .setSmallIcon(R.drawable.calterex_logo)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0))
                        .build());
            }
            if (settings.isSound()) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // getRingtone can return null, and then nothing plays.
                if (ringtone != null) ringtone.play();
            }
            // Vibrates for 500 ms.
            if (settings.isVibrate()) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
            }
        }
    }
}
