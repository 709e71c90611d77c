/*
 * Checks the member list on the service tab's 会员 page: each test starts logged in, opens that page
 * and reads the SuperRecyclerView inside serviceVipFragment's view. The tests wait on the
 * adapter's item count, scroll to the end to make the page load more, pull down to reload an
 * emptied list, and check that a signed-out reply opens LoginActivity. The first load shows at
 * least ten members and 25 are loaded in all.
 */
package com.calterex.braecowaiter;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.Controllers.Common.LoginActivity;
import com.calterex.braecowaiter.Controllers.Common.NewMainActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceVipTest extends AppTestCase {

    /** As a fresh start: signed out, on the first tabs (these statics outlive a test in the shared sandbox). */
    @Test
    public void memberPageShowsMembersAndLoadsTheRestAtTheEnd() {
        // All of the row's texts joined by newlines, in layout order; the level badge's drawable
        // follows the level, shape_lv0 for Lv.0.
        SuperRecyclerView list = memberList(startLoggedIn());
        waitFor(rows(list, 10));
        View row = list.getRecyclerView().getChildAt(0);
        assertEquals("张伟\nLv.0 黑铁级\n会员号\n001001\n13800000001\n经验 \n120\n余额 ¥\n0.00", texts(row));
        assertEquals(R.drawable.shape_lv0, shadowOf(row.findViewById(R.id.level).getBackground()).getCreatedFromResId());

        scrollToEndUntil(list, 25);
        String last = texts(list.getRecyclerView().getChildAt(list.getRecyclerView().getChildCount() - 1));
        assertTrue(last, last.contains("001025"));
    }

    @Test
    public void pullingReloadsTheList() throws Exception {
        SuperRecyclerView list = memberList(startLoggedIn());
        waitFor(rows(list, 10));
        // Clearing members and pulling must show the empty tip and leave the adapter at zero
        // items.
        server.clearMembers();
        pull(list);
        waitFor(() -> "本店尚未有会员".equals(emptyTip(list).getText().toString()) && emptyTip(list).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void lastPageEndsTheLoading() {
        SuperRecyclerView list = memberList(startLoggedIn());
        scrollToEndUntil(list, 25);
        // After all 25 are in, reaching the end again must load nothing more: the list stays at
        // 25, the page counter stays 4 and the more-progress view is hidden.
        list.getRecyclerView().scrollToPosition(24);
        settle(500);
        assertEquals(25, CalterexWaiterApplication.vips.size());
        assertEquals(4, CalterexWaiterApplication.currentVipsPage);
        assertFalse(list.getMoreProgressView().isShown());
    }

    @Test
    public void signedOutReplyLeadsToLogin() {
        NewMainActivity main = startLoggedIn();
        // Resetting the server after login makes the member request come back signed out; the test
        // passes once LoginActivity starts.
        server.reset();
        openMemberPage(main);
        waitForNext(LoginActivity.class);
    }

    /** The 服务 tab, then its 会员 page. */
    private static void openMemberPage(NewMainActivity main) {
        main.findViewById(R.id.tab_service).performClick();
        // The 会员 tab is found by its text inside the service tab bar.
        find(main.findViewById(R.id.service_tab), "会员").performClick();
    }

    private static SuperRecyclerView memberList(NewMainActivity main) {
        openMemberPage(main);
        waitFor(() -> CalterexWaiterApplication.serviceVipFragment != null && CalterexWaiterApplication.serviceVipFragment.getView() != null);
        return (SuperRecyclerView) CalterexWaiterApplication.serviceVipFragment.getView().findViewById(R.id.recycler_view);
    }

    private static View find(View root, String text) {
        // contentEquals compares the CharSequence directly, without converting it to a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static BooleanSupplier rows(SuperRecyclerView list, int count) {
        // Also requires a laid-out child, since the adapter count can rise before rows exist.
        return () -> list.getAdapter().getItemCount() >= count && list.getRecyclerView().getChildCount() > 0;
    }

    private static void scrollToEndUntil(SuperRecyclerView list, int count) {
        RecyclerView recycler = list.getRecyclerView();
        waitFor(() -> {
            int n = recycler.getAdapter().getItemCount();
            // Scrolling to the last item on each poll is what triggers the next page; the wait
            // ends only at exactly count items with the last one visible.
            if (n > 0) recycler.scrollToPosition(n - 1);
            return n == count && ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition() == n - 1;
        });
    }

    private static TextView emptyTip(SuperRecyclerView list) {
        return (TextView) list.getEmptyView().findViewById(R.id.empty_tip);
    }

    /** A finger dragged down the list; Robolectric ends the spinner's animation unseen, so its end is played here. */
    private static void pull(View list) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // Down at y 10, twenty moves of 30 px each 10 ms apart, up at y 610 after 210 ms, all at
        // the horizontal centre.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 30, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(refresh.isRefreshing());
        // The refresh listener is held in a private field, read by reflection so onRefresh can be
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
