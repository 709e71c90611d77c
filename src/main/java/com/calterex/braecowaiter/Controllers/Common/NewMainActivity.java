package com.calterex.braecowaiter.Controllers.Common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.Controllers.Me.MeFragment;
import com.calterex.braecowaiter.Controllers.Message.MessageFragment;
import com.calterex.braecowaiter.Controllers.Service.Menu.ServiceMenuFragment;
import com.calterex.braecowaiter.Controllers.Service.Order.ServiceRecordFragment;
import com.calterex.braecowaiter.Controllers.Service.Vip.ServiceVipFragment;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.DoubleClickListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The main screen: three bottom tabs, 消息 (messages), 服务 (a pager of members, ordering and
 * today's orders) and 我 (settings). Without a session it sends the user to the login screen.
 */
public class NewMainActivity extends CalterexAppCompatActivity {

    private static final String[] SERVICE_TITLES = {"会员", "点餐", "流水"};

    /**
     * The thread that reads the push socket.
     */
    public static Thread newThread;

    private View[] containers;
    private TextView[] tabs;
    private ViewPager servicePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Waiter.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_new_main);

        containers = new View[]{findView(R.id.message_container), findView(R.id.service_container), findView(R.id.me_container)};
        tabs = new TextView[]{(TextView) findView(R.id.tab_message), (TextView) findView(R.id.tab_service), (TextView) findView(R.id.tab_me)};

        CalterexWaiterApplication.meFragment = new MeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_container, new MessageFragment())
                .replace(R.id.me_container, CalterexWaiterApplication.meFragment)
                .commit();

        servicePager = (ViewPager) findView(R.id.service_pager);
        servicePager.setOffscreenPageLimit(SERVICE_TITLES.length - 1);
        servicePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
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
            public int getCount() {
                return SERVICE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SERVICE_TITLES[position];
            }
        });
        servicePager.setCurrentItem(CalterexWaiterApplication.lastServiceChoice);
        servicePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CalterexWaiterApplication.lastServiceChoice = position;
            }
        });
        ((SmartTabLayout) findView(R.id.service_tab)).setViewPager(servicePager);

        for (int i = 0; i < tabs.length; i++) {
            final int choice = i;
            tabs[i].setOnClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    select(choice);
                }

                @Override
                public void onDoubleClick(View v) {
                    if (choice == 1) scrollServiceToTop();
                }
            });
        }
        select(CalterexWaiterApplication.nowParentChoice);
    }

    private void select(int choice) {
        CalterexWaiterApplication.nowParentChoice = choice;
        for (int i = 0; i < tabs.length; i++) {
            containers[i].setVisibility(i == choice ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(ContextCompat.getColor(this, i == choice ? R.color.primaryYellow : R.color.white));
        }
    }

    private void scrollServiceToTop() {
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
        CalterexWaiterApplication.exit();
    }

    /**
     * Takes the lines the push socket delivers, on the main thread.
     */
    public static class SocketHandler extends Handler {

        public SocketHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
