/*
 * Runs the app against the shop server that the tests share: the first start and login, each login
 * failure, a lost session, the crash screen, and the request and session helpers. The tests drive
 * activities through the helpers inherited from AppTestCase, such as startLoggedIn, login, next
 * and waitForNext. They then check the Waiter singleton, the server's sessions and the text on
 * screen.
 */
package com.calterex.braecowaiter;

import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.CrashActivity;
import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Model.AuthorityManager;
import com.calterex.braecowaiter.Model.Waiter;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsLoginThenTheMainScreen() {
        // crashScreenRestartsTheMainScreen depends on the crash library having CrashActivity as
        // its error screen and NewMainActivity as its restart target.
        assertEquals(CrashActivity.class, CustomActivityOnCrash.getErrorActivityClass());
        assertEquals(NewMainActivity.class, CustomActivityOnCrash.getRestartActivityClass());
        NewMainActivity main = startLoggedIn();
        assertTrue(Waiter.getInstance().isLoggedIn());
        // The sid the app keeps must be one the server issued, and the port the app keeps must be
        // the server's socket port.
        assertTrue(server.sessions().containsKey(Waiter.getInstance().getSid()));
        assertEquals(server.socketPort(), Waiter.getInstance().getPort());
        String screen = texts(main.getWindow().getDecorView());
        // The screen text is also passed as the assertion message, so a failure shows what was on
        // screen.
        assertTrue(screen, screen.contains("消息") && screen.contains("服务") && screen.contains("我"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_container).getVisibility());
    }

    @Test
    public void eachLoginOutcomeShowsItsMessage() {
        Robolectric.buildActivity(NewMainActivity.class, launcherIntent()).setup();
        LoginActivity login = next(LoginActivity.class);

        // An empty user name or password is caught in the app with a toast before any request, so
        // the server still has no session afterwards.
        login(login, "", "123456");
        assertEquals("请输入用户名", latestToast());
        login(login, "waiter", "");
        assertEquals("请输入密码", latestToast());
        assertTrue(server.sessions().isEmpty());

        assertLoginFails(login, "nobody", "123456", "用户不存在");
        assertLoginFails(login, "waiter", "654321", "密码错误");
        assertLoginFails(login, "boss", "123456", "您不是本餐厅的服务员");
        // A minimum version of 9.0.0 must make the version check fail. It goes back to 3.0.0
        // before the outage case, so that the last failure has no other cause.
        server.setMinVersion("9.0.0");
        assertLoginFails(login, "waiter", "123456", "当前版本过旧");
        server.setMinVersion("3.0.0");
        server.setDown(true);
        assertLoginFails(login, "waiter", "123456", "登录失败，请检查网络后重试");
        // None of the failed attempts may leave the waiter logged in.
        assertFalse(Waiter.getInstance().isLoggedIn());
    }

    /**
     * Unlike the empty-field toasts, a server-side failure shows a dialog. Its OK button is
     * pressed before the next attempt.
     */
    private void assertLoginFails(LoginActivity login, String user, String password, String message) {
        login(login, user, password);
        String dialog = waitForDialogText();
        assertTrue(dialog, dialog.contains(message));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    @Test
    public void signedOutReplyLeadsBackToLogin() {
        NewMainActivity main = startLoggedIn();
        server.reset();
        // the ordering page asks for the menu with a session the server no longer knows
        main.findViewById(R.id.tab_service).performClick();
        // The stale-session reply must finish the main screen, log the waiter out and open login
        // with the expired-session tip. Logging in again must lead back to the main screen.
        LoginActivity login = waitForNext(LoginActivity.class);
        assertFalse(Waiter.getInstance().isLoggedIn());
        assertTrue(main.isFinishing());
        assertEquals("登录已失效，请重新登录", ((TextView) login.findViewById(R.id.tip)).getText().toString());
        login(login, "waiter", "123456");
        waitForNext(NewMainActivity.class);
    }

    @Test
    public void crashScreenRestartsTheMainScreen() {
        // The crash handler is installed once per process; this JVM runs many apps in turn, so
        // the app's start installs it again here.
        Thread.setDefaultUncaughtExceptionHandler(null);
        RuntimeEnvironment.getApplication().onCreate();
        startLoggedIn();
        // This manager allows everything except System.exit, which it turns into a
        // SecurityException. The test JVM therefore survives both the crash handler's exit and the
        // restart's exit.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            crash(new IllegalStateException("boom"));
            CrashActivity crash = next(CrashActivity.class);
            assertTrue(texts(crash.getWindow().getDecorView()).contains("IllegalStateException: boom"));
            // Restart must end the process. Reaching fail means it did not, while the caught
            // exception marks that exit, after which NewMainActivity must start.
            crash.findViewById(R.id.restart).performClick();
            fail("the app did not restart");
        } catch (SecurityException restarted) {
            next(NewMainActivity.class);
        } finally {
            // Restoring the previous manager in every outcome keeps System.exit unblocked for the
            // tests that follow.
            System.setSecurityManager(previous);
        }
    }

    /**
     * Passes the error straight to the installed default handler, just as an uncaught throw on
     * this thread would.
     */
    private static void crash(Throwable error) {
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        } catch (SecurityException exited) {
            // the handler ends the crashed process after starting the error screen
        }
    }

    @Test
    public void requestAndSessionRules() {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("username", "小王 a&b"), new BasicNameValuePair("pn", "1"));
        // The two pairs are form-encoded as UTF-8 and joined with &. The two Chinese characters
        // become six %XX bytes, the space becomes + and & becomes %26.
        assertEquals("username=%E5%B0%8F%E7%8E%8B+a%26b&pn=1", CalterexWaiterUtils.getParams(params));
        // The MD5 of "123456" must come back as 32 lowercase hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CalterexWaiterUtils.getInstance().MD5("123456"));

        Map<String, List<String>> headers = new HashMap<>();
        // HttpURLConnection files the status line under a null key, and the header scan has to
        // cope with it.
        headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
        // The sid is the cookie value before the first ';', so "sid=abc123; Path=/" gives abc123.
        headers.put("Set-cookie", Collections.singletonList("sid=abc123; Path=/"));
        headers.put("authority", Collections.singletonList("2048"));
        CalterexWaiterUtils.updateSidAndAuthority(headers);
        assertEquals("abc123", Waiter.getInstance().getSid());
        // With the authority header at 2048, the check must allow 2048 and refuse 67108864.
        assertTrue(AuthorityManager.ableTo(2048L));
        assertFalse(AuthorityManager.ableTo(67108864L));

        // a reply without these headers keeps the session
        CalterexWaiterUtils.updateSidAndAuthority(Collections.singletonMap("Content-Type", Collections.singletonList("application/json")));
        assertEquals("abc123", Waiter.getInstance().getSid());
        assertTrue(AuthorityManager.ableTo(2048L));
    }
}
