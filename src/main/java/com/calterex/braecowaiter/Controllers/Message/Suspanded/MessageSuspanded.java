/*
 * Shows the suspended takeaway orders in a ViewPager with one page,
 * MessageSuspandedTakeawayFragment, under a SmartTabLayout strip whose tab holds a title and a
 * count badge. A runnable posted after the tabs exist gathers each tab's title and count views,
 * fills the badge from CalterexWaiterApplication.suspendedTakeaway and then adds a page listener.
 * The fragment calls setTakeawayNum after it removes an order, and notifyOrderDataSetChanged
 * reaches the fragment through a soft reference to redraw its list.
 */
package com.calterex.braecowaiter.Controllers.Message.Suspanded;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.SoftReference;

/**
 * <p> MessageSuspanded ， 用于展示挂起的未处理订单,由ViewPager加Fragment实现
 */
public class MessageSuspanded extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener {
    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;
    /**
     * Lets the activity reach the list page to refresh it without holding it alive. It stays null
     * until the pager instantiates page 0, and get() may return null after the page is reclaimed.
     */
    private SoftReference<MessageSuspandedTakeawayFragment> messageSuspandedTakeawayFragmentSoftReference;
    /**
     * Page titles by pager position; titles, nums and getCount must all agree on one page for the
     * indexed loops below to stay in range.
     */
    private static final String[] TITLES = {"外卖"};
    private TextView[] titles = new TextView[1];
    /**
     * Count badge views, one per tab; they stay null until the posted runnable fills them, which
     * is why setTakeawayNum checks nums[0].
     */
    private TextView[] nums = new TextView[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_suspanded);
        viewPager = (ViewPager) findView(R.id.view_pager);
        // Sets the offscreen page limit to 1, the smallest value ViewPager uses.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new MessageSuspandedTakeawayFragment();
                        // Keeps the page just built. getItem is not called when the
                        // FragmentManager already holds this page, so instantiateItem sets the
                        // reference too.
                        messageSuspandedTakeawayFragmentSoftReference = new SoftReference<>((MessageSuspandedTakeawayFragment) fragment);
                        break;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the page the FragmentManager already holds for this position, or
                // one built by getItem; the cast below holds only because the one page is the
                // takeaway fragment.
                Object fragment = super.instantiateItem(container, position);
                messageSuspandedTakeawayFragmentSoftReference = new SoftReference<>((MessageSuspandedTakeawayFragment) fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        smartTabLayout = (SmartTabLayout) findView(R.id.view_pager_tab);
        smartTabLayout.setCustomTabView(R.layout.tab_message, R.id.title);
        smartTabLayout.setViewPager(viewPager);
        // Runs after the tab strip is laid out so getTabAt(i) returns the inflated custom tab
        // views holding R.id.title and R.id.num.
        smartTabLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = (TextView) smartTabLayout.getTabAt(i).findViewById(R.id.title);
                    titles[i].setText(TITLES[i]);
                    nums[i] = (TextView) smartTabLayout.getTabAt(i).findViewById(R.id.num);
                }
                // Calls made before this point found nums[0] null and did nothing, so the badge is
                // first filled here.
                setTakeawayNum();
                // Page 0 is selected at start and no scroll event colours it, so its title is set
                // to the highlight colour directly.
                titles[0].setTextColor(ContextCompat.getColor(mContext, R.color.primaryYellow));
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // the colour blending below needs three tabs
                        if (titles.length < 3) return;
                        // Combines page index and fraction; for position 0 and offset 0.25 this
                        // gives 0.25, so tab 0 gets fraction 0.75 and tab 1 gets 0.25 in the calls
                        // below.
                        final float mCurrentPagePositionOffset = position + positionOffset;
                        final int white = 0xFFFFFFFF;
                        final int colorYellow = ContextCompat.getColor(mContext, R.color.primaryYellow);
                        if (mCurrentPagePositionOffset <= 0) {
                            titles[0].setTextColor(colorYellow);
                            titles[1].setTextColor(white);
                            titles[2].setTextColor(white);
                        } else if (mCurrentPagePositionOffset <= 1) {
                            titles[0].setTextColor(CalterexWaiterUtils.changingColor(white, colorYellow, 1 - mCurrentPagePositionOffset));
                            titles[1].setTextColor(CalterexWaiterUtils.changingColor(white, colorYellow, mCurrentPagePositionOffset));
                            titles[2].setTextColor(white);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Wobbles the badge of the page just selected; nums has one entry per
                        // page, so position is always in range.
                        YoYo.with(Techniques.Wobble).duration(700).playOn(nums[position]);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });
    }

    /**
     * Shows the number of suspended takeaway orders: 0 hides the badge (INVISIBLE keeps its space
     * in the tab), 1 to 99 show the number, and 100 or more show "...". Does nothing before the
     * tab views are gathered.
     */
    public void setTakeawayNum() {
        if (nums[0] != null) {
            int num = CalterexWaiterApplication.suspendedTakeaway.size();
            if (num == 0) {
                nums[0].setVisibility(View.INVISIBLE);
            } else {
                nums[0].setVisibility(View.VISIBLE);
                if (num >= 100) {
                    nums[0].setText("...");
                } else {
                    nums[0].setText(num + "");
                }
            }
        }
    }

    public void notifyOrderDataSetChanged() {
        // The reference is null before the page is first built, and get() is null once the
        // fragment was reclaimed; in either case no refresh happens.
        if (messageSuspandedTakeawayFragmentSoftReference != null && messageSuspandedTakeawayFragmentSoftReference.get() != null)
            messageSuspandedTakeawayFragmentSoftReference.get().notifyDataSetChanged();
    }

    @Override
    public void clickTitleBack() {
        // The title bar's back action closes this activity.
        finish();
    }

    @Override
    public void clickTitleEdit() {

    }

    @Override
    public void doubleClickTitle() {

    }
}
