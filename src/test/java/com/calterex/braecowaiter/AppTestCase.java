package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Controllers.Message.Suspanded.MessageSuspanded;
import com.calterex.braecowaiter.Enums.GiveOrderState;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Model.ActivityCollector;
import com.calterex.braecowaiter.Model.MealSearchHeatDB;
import com.calterex.braecowaiter.Model.MealSearchHeatManager;
import com.calterex.braecowaiter.Model.SettingsManager;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server (reset before each test), starting the app from its
 * launcher intent, following the screens it opens, and waiting for replies.
 */
@RunWith(ShopRunner.class)
public abstract class AppTestCase {

    protected static final ShopServer server = ShopServer.start();

    /**
     * The server starts from its seed, and the app as a new process would: the app's static state
     * outlives a test in Robolectric's sandbox, so what the tests reach is set back.
     */
    @Before
    public void freshStart() throws Exception {
        server.reset();
        ActivityCollector.finishAll();
        // singletons that keep the previous app's session, database or preferences
        setStatic(Waiter.class, "instance", null);
        setStatic(MealSearchHeatDB.class, "db", null);
        setStatic(MealSearchHeatManager.class, "db", null);
        setStatic(SettingsManager.class.getDeclaredField("mSharedPreferences"), SettingsManager.getInstance(), null);
        CalterexWaiterApplication.allCategories = null;
        CalterexWaiterApplication.existentCategories = new ArrayList<>();
        CalterexWaiterApplication.MENU_STATE = MenuState.LOADING;
        CalterexWaiterApplication.giveOrderState = GiveOrderState.NONE;
        CalterexWaiterApplication.tables = null;
        CalterexWaiterApplication.printers = null;
        CalterexWaiterApplication.todayOrders.clear();
        CalterexWaiterApplication.todayOrdersPage = 1;
        CalterexWaiterApplication.vips.clear();
        CalterexWaiterApplication.currentVipsPage = 1;
        CalterexWaiterApplication.nowParentChoice = 0;
        CalterexWaiterApplication.lastServiceChoice = 1;
        CalterexWaiterApplication.clearFragments();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        setStatic(type.getDeclaredField(name), null, value);
    }

    private static void setStatic(Field field, Object owner, Object value) throws Exception {
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * The launcher intent, as the device's home screen sends it.
     */
    protected Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(intent);
        return intent;
    }

    /**
     * Starts the app and logs in with the seeded waiter; returns the main screen. Its push socket
     * brings the seed's new takeaway order, which opens the takeaway screen over it.
     */
    protected NewMainActivity startLoggedIn() {
        Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        LoginActivity login = next(LoginActivity.class);
        login(login, "waiter", "123456");
        NewMainActivity main = waitForNext(NewMainActivity.class);
        waitForNext(MessageSuspanded.class);
        return main;
    }

    protected void login(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.user_name)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Creates the activity that the app started last, which must be of the given class.
     */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted(type);
        assertNotNull("no activity was started", intent);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), type), intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the app starts an activity of the given class, and creates it.
     */
    protected <T extends Activity> T waitForNext(final Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(type)) != null);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), type), started[0].getComponent());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The activity the app started last, or null. Unless it is the one wanted, the takeaway screen
     * is passed over: a pushed takeaway opens it at any moment.
     */
    protected static Intent nextStarted(Class<?> wanted) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && wanted != MessageSuspanded.class
                && intent.getComponent().getClassName().equals(MessageSuspanded.class.getName()));
        return intent;
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on background threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the app run for a while: replies, pushes and animations come in.
     */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits for a dialog that is not one of those shown while waiting, and returns all its texts.
     */
    protected static String waitForDialogText() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof LoadingDialog)
                    && !(dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getProgressBar() != null);
        });
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The visible texts of a view tree, one per line.
     */
    protected static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
