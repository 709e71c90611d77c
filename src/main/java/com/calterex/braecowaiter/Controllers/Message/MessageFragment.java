/*
 * Message screen with two tabs in a ViewPager, the order page and the service page, headed by a
 * SmartTabLayout whose custom tab views each hold a title and a count badge. After the tabs are
 * built, a posted runnable picks up the tab views, fills in the titles and badges, and adds a page
 * listener that blends the title colors during a swipe and wobbles the selected page's badge.
 * Badge counts are read from the application's currentOrders and services collections, and the
 * public methods let callers move to a page, refresh a badge or redraw the order page.
 */
package com.calterex.braecowaiter.Controllers.Message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Message.Order.MessageBookFragment;
import com.calterex.braecowaiter.Controllers.Message.Service.MessageServiceFragment;
import com.calterex.braecowaiter.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.SoftReference;

/**
 * 消息页
 */

public class MessageFragment extends Fragment {

    /**
     * The pager's page count follows this array, while titles and nums are fixed at 2 and the
     * runnable loops over titles.length, so these sizes must stay equal.
     */
    private static final String[] TITLES = {
            "堂食",
            "服务",
    };

    private ViewPager viewPager;
    private SmartTabLayout smartTabLayout;

    private TextView[] titles = new TextView[2];
    private TextView[] nums = new TextView[2];

    /**
     * These references are set inside getItem. FragmentPagerAdapter skips getItem when it finds an
     * existing fragment (for example after recreation), so instantiateItem sets the order page's
     * reference too.
     */
    private SoftReference<MessageBookFragment> messageBookFragmentSoftReference;
    private SoftReference<MessageServiceFragment> messageServiceFragmentSoftReference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A limit of 1 keeps one neighbouring page alive, so with two pages both stay
        // instantiated.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only positions 0 and 1 create a page; getCount keeps the pager within that
                // range.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new MessageBookFragment();
                        messageBookFragmentSoftReference = new SoftReference<>((MessageBookFragment) fragment);
                        break;
                    case 1:
                        fragment = new MessageServiceFragment();
                        messageServiceFragmentSoftReference = new SoftReference<>((MessageServiceFragment) fragment);
                        break;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Only the order page's reference is refreshed here; the service page's reference
                // is set only in getItem.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof MessageBookFragment) {
                    messageBookFragmentSoftReference = new SoftReference<>((MessageBookFragment) fragment);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });

        smartTabLayout = (SmartTabLayout) view.findViewById(R.id.view_pager_tab);
        smartTabLayout.setCustomTabView(R.layout.tab_message, R.id.title);
        smartTabLayout.setViewPager(viewPager);

        // Deferred with post, so until it runs nums is still empty and setOrderNum and
        // setServiceNum do nothing.
        smartTabLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = (TextView) smartTabLayout.getTabAt(i).findViewById(R.id.title);
                    titles[i].setText(TITLES[i]);

                    nums[i] = (TextView) smartTabLayout.getTabAt(i).findViewById(R.id.num);
                }

                setOrderNum();
                setServiceNum();

                // The first page starts highlighted, because onPageScrolled recolors the titles
                // only once scrolling begins.
                titles[0].setTextColor(ContextCompat.getColor(getContext(), R.color.primaryYellow));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // dis is a continuous page position: 0 on the first page, 1 on the second
                        // and 0.5 halfway between them.
                        float dis = position + positionOffset;

                        // w is opaque white and y is the theme yellow for the active title.
                        int w = 0xffffffff,
                                y = ContextCompat.getColor(getContext(), R.color.primaryYellow);

                        if (dis <= 0) {
                            titles[0].setTextColor(y);
                            titles[1].setTextColor(w);
                        } else if (dis <= 1) {
                            // Between the two pages the weights move in opposite directions; at
                            // dis 0.25 the first title gets 0.75 and the second 0.25 in
                            // changingColor.
                            titles[0].setTextColor(CalterexWaiterUtils.changingColor(w, y, 1 - dis));
                            titles[1].setTextColor(CalterexWaiterUtils.changingColor(w, y, dis));
                        } else if (dis <= 2) {
                            titles[0].setTextColor(w);
                            titles[1].setTextColor(CalterexWaiterUtils.changingColor(w, y, 1 - (dis - 1)));
                        } else if (dis <= 3) {
                            titles[0].setTextColor(w);
                            titles[1].setTextColor(w);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The selected page's badge wobbles for 700 ms, even when it is hidden
                        // because its count is 0.
                        YoYo.with(Techniques.Wobble)
                                .duration(700)
                                .playOn(nums[position]);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });
    }

    /**
     * Does nothing before the view exists; false jumps to the page without a scroll animation.
     */
    public void setCurrentItem(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    public void setOrderNum() {
        if (nums[0] != null) {
            // The badge hides at 0, shows the exact count from 1 to 99, and shows "..." from 100
            // up; 42 shows "42" and 120 shows "...".
            int n = CalterexWaiterApplication.currentOrders.size();

            if (n == 0) {
                nums[0].setVisibility(View.INVISIBLE);
            } else {
                nums[0].setVisibility(View.VISIBLE);
                if (n >= 100) {
                    nums[0].setText("...");
                } else {
                    nums[0].setText(n + "");
                }
            }
        }
    }


    public void notifyOrderDataSetChanged() {
        // This does nothing until the pager has instantiated the order page.
        if (messageBookFragmentSoftReference != null && messageBookFragmentSoftReference.get() != null) {
            messageBookFragmentSoftReference.get().notifyDataSetChanged();
        }
    }

    public void setServiceNum() {
        if (nums[1] != null) {
            // Same rules as the order badge, but counting services.
            int n = CalterexWaiterApplication.services.size();

            if (n == 0) {
                nums[1].setVisibility(View.INVISIBLE);
            } else {
                nums[1].setVisibility(View.VISIBLE);
                if (n >= 100) {
                    nums[1].setText("...");
                } else {
                    nums[1].setText(n + "");
                }
            }
        }
    }
}
