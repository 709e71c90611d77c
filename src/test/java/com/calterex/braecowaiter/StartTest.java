package com.calterex.braecowaiter;

import android.view.View;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.calterex.braecowaiter.Model.AuthorityManager;
import com.calterex.braecowaiter.Model.Waiter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsLoginThenTheMainScreen() {
        NewMainActivity main = startLoggedIn();
        assertTrue(Waiter.getInstance().isLoggedIn());
        assertEquals("localhost", Waiter.getInstance().getUrl());
        assertEquals(server.socketPort(), Waiter.getInstance().getPort());
        assertTrue(AuthorityManager.ableTo(67108864L));
        String screen = texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("消息") && screen.contains("服务") && screen.contains("我"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_container).getVisibility());
    }
}
