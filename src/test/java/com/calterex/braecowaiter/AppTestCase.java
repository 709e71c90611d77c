package com.calterex.braecowaiter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Model.Waiter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
     * The server starts from its seed, and the app from no session: the app's static state
     * outlives a test in Robolectric's sandbox.
     */
    @Before
    public void resetServer() {
        server.reset();
        Waiter.getInstance().signOut();
        CalterexWaiterApplication.allCategories = null;
        CalterexWaiterApplication.nowParentChoice = 0;
        CalterexWaiterApplication.lastServiceChoice = 1;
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
     * Starts the app and logs in with the seeded waiter; returns the main screen.
     */
    protected NewMainActivity startLoggedIn() {
        Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        LoginActivity login = next(LoginActivity.class);
        login(login, "waiter", "123456");
        NewMainActivity main = waitForNext(NewMainActivity.class);
        settle(200);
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), type), intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the app starts an activity of the given class, and creates it.
     */
    protected <T extends Activity> T waitForNext(final Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null) started[0] = intent;
                return started[0] != null;
            }
        });
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), type), started[0].getComponent());
        return Robolectric.buildActivity(type, started[0]).setup().get();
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
     * Waits for a dialog and returns all its texts.
     */
    protected static String waitForDialogText() {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && !(dialog instanceof com.calterex.braecowaiter.UIs.Dialog.LoadingDialog);
            }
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
