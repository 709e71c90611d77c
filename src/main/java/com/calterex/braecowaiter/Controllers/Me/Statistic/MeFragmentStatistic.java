/*
 * Shows shop statistics for a chosen period and order type: an order-count line chart, a revenue
 * line chart, and a dish or category breakdown shown as a pie or a table, cycled by a pager whose
 * position modulo 3 picks the page. The shared Statistic singleton holds all query state (period
 * type, date, order type, category mode) and the fetched data. getStatistic marks it unprepared
 * and runs GetStatisticAsyncTask, and the success callback calls setStatistic, which rebuilds
 * every chart, list, title and channel dot from that singleton. Order-type and channel toggles
 * only re-render cached data, while picking a date, month or year fetches again.
 * dispatchTouchEvent takes over taps and swipe releases inside the pager to snap pages and to
 * close the two filter popups.
 */
package com.calterex.braecowaiter.Controllers.Me.Statistic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.ChannelType;
import com.calterex.braecowaiter.Enums.OrderType;
import com.calterex.braecowaiter.Enums.StatisticType;
import com.calterex.braecowaiter.Interfaces.OnGetStatisticAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnPostSmallTicketAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.ChannelStatistic;
import com.calterex.braecowaiter.Model.Statistic;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetStatisticAsyncTask;
import com.calterex.braecowaiter.Tasks.PostSmallTicketAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectMonthDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectYearDialog;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.InterpolatorInBack;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.LineChartAmountMarkView;
import com.calterex.braecowaiter.UIs.LineChartSumMarkView;
import com.calterex.braecowaiter.UIs.PieChartMarkView;
import com.calterex.braecowaiter.UIs.StatisticTransformer;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public class MeFragmentStatistic extends CalterexAppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TitleLayout.OnTitleActionListener {
    /**
     * Starting pager index. Pages are chosen by position % 3, and 1073741824 % 3 is 1, so the
     * screen opens on the revenue chart. The value is large so stepping left with the arrows or
     * swipes has a long way to go before reaching index 0.
     */
    private static final int INIT_POSITION = 1073741824;
    /**
     * Duration in milliseconds of both the grow and shrink animations of the time and order-type
     * popups.
     */
    private static final int SHOW_TIME_DURATION = 300;
    /**
     * Largest movement on each axis, in touch-event pixels, between down and up that
     * dispatchTouchEvent still treats as a tap inside the pager; anything larger is a swipe.
     */
    private static final int MAX_CLICK_DISTANCE = 20;
    private TitleLayout title;
    private ExpandableLayout expandableLayout;
    private View time;
    private TextView timeText;
    private View calendar;
    private TextView calendarText;
    private View type;
    private AutofitTextView typeText;
    private View typeLayout;
    private TextView[] types;
    private View timeLayout;
    private TextView[] times;
    /**
     * isTimeAnimating blocks new show or hide calls until the running animation ends. isTimeShown
     * is set when an animation starts, so it holds the target state rather than what is on screen.
     * The type popup uses the same pair of flags.
     */
    private boolean isTimeAnimating = false;
    private boolean isTimeShown = false;
    private boolean isTypeAnimating = false;
    private boolean isTypeShown = false;
    /**
     * Local copy of the dish/category mode; setPieData reads this field while setTitles reads
     * Statistic.isShowCategory, so both must change together.
     */
    private boolean showCategory = false;
    private boolean showTable = false;
    private MultiViewPager viewPager;
    private MeFragmentStatisticAdapter adapter;
    private TextView lineChartTitle;
    private LineChart lineChart;
    private PieChart pieChart;
    private TextView pieChartTitle;
    private ImageView categoryIcon;
    private ImageView tableIcon;
    private ListView mealNames;
    private MeFragmentStatisticPieAdapter mealNamesAdapter;
    private View subPieLayout;
    private View subTableLayout;
    private View categoryHead;
    private ListView mealListView;
    private MeFragmentStatisticMealAdapter mealAdapter;
    private View mealHead;
    private View allCheck;
    private View allDot;
    private View allChartDot;
    /**
     * Channel toggles start checked; setLineDataSet adds a channel's line only while its flag is
     * true. A flag keeps its value across reloads even while setDots hides that channel's
     * checkbox.
     */
    private boolean allChecked = true;
    private View wechatCheck;
    private View wechatDot;
    private View wechatChartDot;
    private boolean wechatChecked = true;
    private View alipayCheck;
    private View alipayDot;
    private View alipayChartDot;
    private boolean alipayChecked = true;
    private View cashCheck;
    private View cashDot;
    private View cashChartDot;
    private boolean cashChecked = true;
    private View baiduCheck;
    private View baiduDot;
    private View baiduChartDot;
    private boolean baiduChecked = true;
    private View left;
    private View right;
    private View indicatorRed;
    private View indicatorYellow;
    private View indicatorBlue;
    /**
     * Page the pager should settle on when a swipe is released; written by onPageScrolled and
     * onPageSelected and read by dispatchTouchEvent on ACTION_UP.
     */
    private int shouldBePosition = -1;
    /**
     * True from an ACTION_DOWN inside the pager (and outside any open popup) until the matching
     * ACTION_UP; startX and startY hold that down point for the tap-or-swipe test.
     */
    private boolean touchInViewPager = false;
    private float startX = -1;
    private float startY = -1;
    private View lineChartLayout;
    private View pieChartLayout;
    /**
     * Line data sets per channel for the current page kind and order type, rebuilt by
     * setStatistic. setLineDataSet reads it when channels are toggled, so it must be filled before
     * any toggle.
     */
    private HashMap<ChannelType, LineDataSet> lineDatas;

    /**
     * Most recent loading dialog; every fetch callback dismisses it before showing results or
     * another dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Looks up and wires every view and listener, sets up both charts, then resets the query and
     * starts the first fetch. The two popups start collapsed (scale 0, GONE) to match their false
     * shown flags.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_statistic);

        title = (TitleLayout) findView(R.id.title_layout);
        title.setOnTitleActionListener(this);

        expandableLayout = (ExpandableLayout) findView(R.id.expandable_layout);
        expandableLayout.showImmediately();

        time = findView(R.id.time);
        time.setOnClickListener(this);
        timeText = (TextView) findView(R.id.time_text);

        calendar = findView(R.id.calendar);
        calendar.setOnClickListener(this);
        calendarText = (TextView) findView(R.id.calendar_text);

        type = findView(R.id.type);
        type.setOnClickListener(this);
        typeText = (AutofitTextView) findView(R.id.type_text);

        times = new TextView[4];
        times[0] = (TextView) findView(R.id.statistic_day);
        times[1] = (TextView) findView(R.id.statistic_week);
        times[2] = (TextView) findView(R.id.statistic_month);
        times[3] = (TextView) findView(R.id.statistic_year);
        for (View view : times) {
            view.setOnClickListener(this);
        }
        timeLayout = findView(R.id.time_layout);
        // Pivot at 5dp from the left and at the top edge, so the time popup grows out of its
        // top-left area; the type popup below uses 80dp for its anchor.
        timeLayout.setPivotX(CalterexWaiterUtils.dp2px(5f));
        timeLayout.setPivotY(0);
        timeLayout.setScaleX(0);
        timeLayout.setScaleY(0);
        timeLayout.setVisibility(View.GONE);

        types = new TextView[5];
        types[0] = (TextView) findView(R.id.type_all);
        types[1] = (TextView) findView(R.id.type_eatin);
        types[2] = (TextView) findView(R.id.type_takeout);
        types[3] = (TextView) findView(R.id.type_takeaway);
        types[4] = (TextView) findView(R.id.type_membership);
        for (View view : types) {
            view.setOnClickListener(this);
        }
        typeLayout = findView(R.id.type_layout);
        typeLayout.setPivotX(CalterexWaiterUtils.dp2px(80f));
        typeLayout.setPivotY(0);
        typeLayout.setScaleX(0);
        typeLayout.setScaleY(0);
        typeLayout.setVisibility(View.GONE);

        viewPager = (MultiViewPager) findView(R.id.view_pager);
        adapter = new MeFragmentStatisticAdapter();
        viewPager.setAdapter(adapter);
        // Jumps straight to the start index without animation; from here on, position % 3 decides
        // which chart a page stands for.
        viewPager.setCurrentItem(INIT_POSITION, false);
        viewPager.setPageTransformer(true, new StatisticTransformer());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the left page of the pair on screen. Example with current item 100:
            // dragging toward the next page gives position 100, so the target is 101; dragging
            // back gives position 99, so the target is 99. dispatchTouchEvent snaps to this target
            // on release.
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position < viewPager.getCurrentItem()) {
                    shouldBePosition = position;
                } else {
                    shouldBePosition = position + 1;
                }
            }

            @Override public void onPageSelected(int position) {
                shouldBePosition = position;
                // Each page kind lights one indicator, and the chart swap is posted 200 ms later
                // so the page transition runs first. Pages 0 and 1 rebuild the line chart with
                // scroll false, because setStatistic(true) would move the pager again and fire
                // this listener once more.
                switch (position % 3) {
                    case 0:
                        indicatorRed.setBackgroundResource(R.drawable.shape_red_stroke);
                        indicatorYellow.setBackgroundResource(R.drawable.shape_yellow_stroke);
                        indicatorBlue.setBackgroundResource(R.drawable.shape_blue_round);

                        viewPager.postDelayed(new Runnable() {
                            @Override public void run() {
                                lineChartLayout.setVisibility(View.VISIBLE);
                                pieChartLayout.setVisibility(View.GONE);
                                setStatistic(false);
                            }
                        }, 200);

                        break;
                    case 1:
                        indicatorRed.setBackgroundResource(R.drawable.shape_red_stroke);
                        indicatorYellow.setBackgroundResource(R.drawable.shape_yellow_round);
                        indicatorBlue.setBackgroundResource(R.drawable.shape_blue_stroke);

                        viewPager.postDelayed(new Runnable() {
                            @Override public void run() {
                                lineChartLayout.setVisibility(View.VISIBLE);
                                pieChartLayout.setVisibility(View.GONE);
                                setStatistic(false);
                            }
                        }, 200);

                        break;
                    case 2:
                        indicatorRed.setBackgroundResource(R.drawable.shape_red_round);
                        indicatorYellow.setBackgroundResource(R.drawable.shape_yellow_stroke);
                        indicatorBlue.setBackgroundResource(R.drawable.shape_blue_stroke);

                        // Page 2 only switches layouts; the pie and table already hold data from
                        // the last setStatistic.
                        viewPager.postDelayed(new Runnable() {
                            @Override public void run() {
                                lineChartLayout.setVisibility(View.GONE);
                                pieChartLayout.setVisibility(View.VISIBLE);
                            }
                        }, 200);

                        break;

                }

                // Titles change at once for the new position, ahead of the delayed layout swap.
                setTitles();
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });

        lineChartTitle = (TextView) findView(R.id.line_chart_title);
        lineChartLayout = findView(R.id.line_layout);
        lineChart = (LineChart) findView(R.id.line_chart);
        lineChart.setNoDataText("暂无数据");
        lineChart.setBackgroundResource(R.color.statistic_line_chart_background);
        lineChart.setDrawBorders(false);
        lineChart.setDescription("");
        lineChart.setGridBackgroundColor(ContextCompat.getColor(mContext, R.color.statistic_line_chart_grid));
        lineChart.setDoubleTapToZoomEnabled(false);
        // Only horizontal zoom is allowed. Both Y axes start at 0 and hide their labels, so a
        // value is read from the marker view when a point is selected.
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().removeAllLimitLines();
        lineChart.getXAxis().setDrawAxisLine(true);
        lineChart.getXAxis().setAxisLineColor(ContextCompat.getColor(mContext, R.color.statistic_line_chart_grid));
        lineChart.getXAxis().setTextColor(Color.WHITE);
        lineChart.getXAxis().setYOffset(-10);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);

        lineChart.getAxis(YAxis.AxisDependency.LEFT).removeAllLimitLines();
        lineChart.getAxis(YAxis.AxisDependency.LEFT).setDrawAxisLine(false);
        lineChart.getAxis(YAxis.AxisDependency.LEFT).setDrawLabels(false);
        lineChart.getAxis(YAxis.AxisDependency.LEFT).setAxisMinValue(0);

        lineChart.getAxis(YAxis.AxisDependency.RIGHT).removeAllLimitLines();
        lineChart.getAxis(YAxis.AxisDependency.RIGHT).setDrawAxisLine(false);
        lineChart.getAxis(YAxis.AxisDependency.RIGHT).setDrawLabels(false);
        lineChart.getAxis(YAxis.AxisDependency.RIGHT).setAxisMinValue(0);

        lineChart.getLegend().setEnabled(false);

        lineChart.setDrawMarkerViews(true);
        // Initial marker only; setStatistic replaces it with the count or revenue marker for the
        // current page.
        lineChart.setMarkerView(new LineChartAmountMarkView(mContext, R.layout.markview_line));

        pieChartTitle = (TextView) findView(R.id.pie_chart_title);

        pieChartLayout = findView(R.id.pie_layout);
        pieChartLayout.setVisibility(View.GONE);

        pieChart = (PieChart) findView(R.id.pie_chart);
        pieChart.setNoDataText("暂无数据");
        pieChart.setBackgroundResource(R.color.statistic_line_chart_background);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDescription("");

        pieChart.getLegend().setEnabled(false);

        pieChart.setMarkerView(new PieChartMarkView(mContext, R.layout.markview_pie));
        pieChart.setDrawSliceText(false);
        // Slice labels and values are turned off; names appear in the mealNames list beside the
        // chart.
        pieChart.setUsePercentValues(false);


        categoryIcon = (ImageView) findView(R.id.category);
        categoryIcon.setOnClickListener(this);
        tableIcon = (ImageView) findView(R.id.table);
        tableIcon.setOnClickListener(this);

        mealNames = (ListView) findView(R.id.meal_name);
        mealNamesAdapter = new MeFragmentStatisticPieAdapter();
        mealNames.setAdapter(mealNamesAdapter);
        mealNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping row i highlights pie entry i. This works only while the list adapter and
                // setPieData keep dishes or categories in the same order.
                pieChart.highlightValue(new Highlight(position, 0), false);
            }
        });

        subPieLayout = findView(R.id.sub_pie_layout);
        subTableLayout = findView(R.id.sub_table_layout);

        mealHead = findView(R.id.meal_head);
        categoryHead = findView(R.id.category_head);
        categoryHead.setVisibility(View.GONE);
        mealListView = (ListView) findView(R.id.meal_list_view);
        mealAdapter = new MeFragmentStatisticMealAdapter();
        mealListView.setAdapter(mealAdapter);

        allCheck = findView(R.id.all);
        allCheck.setOnClickListener(this);
        allDot = findView(R.id.dot_all);
        allChartDot = findView(R.id.line_dot_all);
        wechatCheck = findView(R.id.wechat);
        wechatCheck.setOnClickListener(this);
        wechatDot = findView(R.id.dot_wechat);
        wechatChartDot = findView(R.id.line_dot_wechat);
        alipayCheck = findView(R.id.alipay);
        alipayCheck.setOnClickListener(this);
        alipayDot = findView(R.id.dot_alipay);
        alipayChartDot = findView(R.id.line_dot_alipay);
        cashCheck = findView(R.id.cash);
        cashCheck.setOnClickListener(this);
        cashDot = findView(R.id.dot_cash);
        cashChartDot = findView(R.id.line_dot_cash);
        baiduCheck = findView(R.id.baidu);
        baiduCheck.setOnClickListener(this);
        baiduDot = findView(R.id.dot_baidu);
        baiduChartDot = findView(R.id.line_dot_baidu);

        left = findView(R.id.left_image);
        left.setOnClickListener(this);
        left.post(new Runnable() {
            @Override public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) left.getLayoutParams();
                // Places a 40dp arrow so its centre sits at 15% of the screen width from the left
                // edge: on a 1080px-wide screen at 3x density that is 162 - 120/2 = 102px. It is
                // posted so it runs on a later pass of the UI loop, after onCreate returns.
                layoutParams.leftMargin = (int) (CalterexWaiterUtils.getScreenWidth(CalterexWaiterApplication.getAppContext())
                        * 0.15f - CalterexWaiterUtils.dp2px(40f) / 2);
                left.setLayoutParams(layoutParams);
            }
        });

        right = findView(R.id.right_image);
        right.setOnClickListener(this);
        right.post(new Runnable() {
            @Override public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) right.getLayoutParams();
                // Mirror of the left arrow, measured from the right edge.
                layoutParams.rightMargin = (int) (CalterexWaiterUtils.getScreenWidth(CalterexWaiterApplication.getAppContext())
                        * 0.15f - CalterexWaiterUtils.dp2px(40f) / 2);
                right.setLayoutParams(layoutParams);
            }
        });
        indicatorRed = findView(R.id.indicator_red);
        indicatorYellow = findView(R.id.indicator_yellow);
        indicatorBlue = findView(R.id.indicator_blue);

        // Resets the shared query to today, all order types and dish mode before the first fetch,
        // so selections left in the singleton from an earlier visit are not reused.
        Statistic.getInstance().setTodayTime();
        Statistic.getInstance().setOrderType(OrderType.ALL);
        Statistic.getInstance().setShowCategory(false);
        calendarText.setText(Statistic.getInstance().getTimeString());

        getStatistic();
    }

    /**
     * Intercepts touches at the activity level. For a gesture that starts inside the pager, the
     * ACTION_UP is consumed here and never reaches child views. A short move (at most
     * MAX_CLICK_DISTANCE on both axes) counts as a tap on the left or right arrow. A mostly
     * horizontal move snaps the pager to shouldBePosition. All other events go to super as usual.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean defaultReturn = true;

        float x = ev.getX();
        float y = ev.getY();

        // The down point is saved for every gesture, but only pager gestures use it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN && CalterexWaiterUtils.isPointInsideView(x, y, viewPager)) {
            touchInViewPager = true;

            // A down outside an open popup closes it. A down inside it keeps the gesture out of
            // the pager handling, so the popup's buttons receive the full event stream.
            if (isTimeShown) {
                if (CalterexWaiterUtils.isPointInsideView(x, y, timeLayout)) {
                    touchInViewPager = false;
                } else {
                    hideTimes();
                }
            }

            if (isTypeShown) {
                if (CalterexWaiterUtils.isPointInsideView(x, y, typeLayout)) {
                    touchInViewPager = false;
                } else {
                    hideTypes();
                }
            }
        }

        if (touchInViewPager && ev.getAction() == MotionEvent.ACTION_UP) {
            // Example: down at (100, 50) and up at (112, 60) gives deltas 12 and 10, so it is a
            // tap. Up at (180, 70) gives dx 80 ≥ dy 20, so the pager snaps. A larger, mostly
            // vertical move does neither.
            if (Math.abs(x - startX) <= MAX_CLICK_DISTANCE && Math.abs(y - startY) <= MAX_CLICK_DISTANCE) {
                if (CalterexWaiterUtils.isPointInsideView(x, y, left)) {
                    // Hit tests use the arrow image views, but the call passes the views whose ids
                    // onClick switches on.
                    onClick(findView(R.id.left));
                }

                if (CalterexWaiterUtils.isPointInsideView(x, y, right)) {
                    onClick(findView(R.id.right));
                }
            } else if (Math.abs(x - startX) >= Math.abs(y - startY)) {
                viewPager.setCurrentItem(shouldBePosition, true);
            }
            // Cleared so the next gesture starts fresh; returning true marks the ACTION_UP as
            // handled.
            touchInViewPager = false;
        } else {
            defaultReturn = super.dispatchTouchEvent(ev);
        }

        return defaultReturn;
    }

    /**
     * Single dispatcher for every clickable view on the screen, switched on view id. Filter
     * changes are written into the Statistic singleton first, and the screen is then redrawn from
     * it.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                break;
            case R.id.right:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;
            case R.id.time:
                // Only one popup is open at a time: opening the time list closes the order-type
                // list first.
                if (isTypeShown) {
                    hideTypes();
                }

                if (isTimeShown) {
                    hideTimes();
                } else {
                    showTimes();
                }
                break;
            case R.id.calendar:
                // The picker depends on the current period type: day and week use a full date
                // picker, while month and year use the app's own dialogs. Each path ends in
                // getStatistic to fetch the new range.
                switch (Statistic.getInstance().getStatisticType()) {
                    case DAY:
                    case WEEK:
                        // DatePickerDialog months are 0-based while Statistic stores 1-based
                        // months, hence getMonth() - 1 here and monthOfYear + 1 in onDateSet.
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                                Statistic.getInstance().getYear(),
                                Statistic.getInstance().getMonth() - 1,
                                Statistic.getInstance().getDay());
                        datePickerDialog.setAccentColor(CalterexWaiterUtils
                                .getInstance()
                                .getColorFromResource(this, R.color.colorPrimary));
                        // Selectable years run from 2008 to the current calendar year.
                        datePickerDialog.setYearRange(2008, Calendar.getInstance().get(Calendar.YEAR));
                        datePickerDialog.setTitle(Statistic.getInstance().getStatisticType().toString());
                        datePickerDialog.show(getFragmentManager(), "TimePickerDialog");

                        break;
                    case MONTH:
                        new SelectMonthDialog(mContext, new SelectMonthDialog.OnMonthSelectedListener() {
                            @Override public void selected(int year, int month) {
                                // The month dialog's value is stored as given, with no 0/1-based
                                // shift, and the label is refreshed before the fetch starts.
                                Statistic.getInstance().setYear(year);
                                Statistic.getInstance().setMonth(month);
                                calendarText.setText(Statistic.getInstance().getTimeString());
                                getStatistic();
                            }
                        }).show();
                        break;
                    case YEAR:
                        new SelectYearDialog(mContext, new SelectYearDialog.OnYearSelectedListener() {
                            @Override public void selected(int year) {
                                Statistic.getInstance().setYear(year);
                                calendarText.setText(Statistic.getInstance().getTimeString());
                                getStatistic();
                            }
                        }).show();
                        break;
                }
                break;
            case R.id.type:
                if (isTimeShown) {
                    hideTimes();
                }

                if (isTypeShown) {
                    hideTypes();
                } else {
                    showTypes();
                }
                break;
            case R.id.category:
                // Statistic must be updated before setPieData and setTitles run, since they read
                // the mode from the field and from the singleton respectively. The table header is
                // then switched to match.
                showCategory = !showCategory;

                if (showCategory) {
                    categoryIcon.setImageResource(R.drawable.icon_meal);
                } else {
                    categoryIcon.setImageResource(R.drawable.category);
                }

                Statistic.getInstance().setShowCategory(showCategory);

                setPieData();
                setTitles();
                setTableData();
                if (showCategory) {
                    categoryHead.setVisibility(View.VISIBLE);
                    mealHead.setVisibility(View.GONE);
                } else {
                    categoryHead.setVisibility(View.GONE);
                    mealHead.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.table:
                // Changes only which sub-layout is visible; setStatistic keeps the pie and the
                // table data current.
                showTable = !showTable;

                if (showTable) {
                    tableIcon.setImageResource(R.drawable.icon_pie);
                    subPieLayout.setVisibility(View.GONE);
                    subTableLayout.setVisibility(View.VISIBLE);
                } else {
                    tableIcon.setImageResource(R.drawable.icon_table);
                    subPieLayout.setVisibility(View.VISIBLE);
                    subTableLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.all:
                // Each channel toggle flips its flag, swaps the legend dot between its colour and
                // the unchecked shape, and rebuilds the visible lines from lineDatas without
                // fetching.
                allChecked = !allChecked;
                allDot.setBackgroundResource(allChecked ? R.drawable.shape_all_round : R.drawable.shape_uncheck_round);
                setLineDataSet();
                break;
            case R.id.wechat:
                wechatChecked = !wechatChecked;
                wechatDot.setBackgroundResource(wechatChecked ? R.drawable.shape_wechat_round : R.drawable.shape_uncheck_round);
                setLineDataSet();
                break;
            case R.id.alipay:
                alipayChecked = !alipayChecked;
                alipayDot.setBackgroundResource(alipayChecked ? R.drawable.shape_alipay_round : R.drawable.shape_uncheck_round);
                setLineDataSet();
                break;
            case R.id.cash:
                cashChecked = !cashChecked;
                cashDot.setBackgroundResource(cashChecked ? R.drawable.shape_cash_round : R.drawable.shape_uncheck_round);
                setLineDataSet();
                break;
            case R.id.baidu:
                baiduChecked = !baiduChecked;
                baiduDot.setBackgroundResource(baiduChecked ? R.drawable.shape_baidu_round : R.drawable.shape_uncheck_round);
                setLineDataSet();
                break;
            case R.id.statistic_day:
                // Choosing a period type only records it and updates the selector. No data is
                // fetched until a date, month or year is then picked through the calendar button.
                Statistic.getInstance().setStatisticType(StatisticType.DAY);
                setTimeBackground();
                break;
            case R.id.statistic_week:
                Statistic.getInstance().setStatisticType(StatisticType.WEEK);
                setTimeBackground();
                break;
            case R.id.statistic_month:
                Statistic.getInstance().setStatisticType(StatisticType.MONTH);
                setTimeBackground();
                break;
            case R.id.statistic_year:
                Statistic.getInstance().setStatisticType(StatisticType.YEAR);
                setTimeBackground();
                break;
            case R.id.type_all:
                // Order-type changes re-render from data already loaded, because addLine reads
                // per-order-type entries from Statistic. setStatistic(true) also scrolls the pager
                // by one full cycle.
                Statistic.getInstance().setOrderType(OrderType.ALL);
                setTypeBackground();
                setStatistic(true);
                break;
            case R.id.type_eatin:
                Statistic.getInstance().setOrderType(OrderType.EATIN);
                setTypeBackground();
                setStatistic(true);
                break;
            case R.id.type_takeout:
                Statistic.getInstance().setOrderType(OrderType.TAKEOUT);
                setTypeBackground();
                setStatistic(true);
                break;
            case R.id.type_takeaway:
                Statistic.getInstance().setOrderType(OrderType.TAKEAWAY);
                setTypeBackground();
                setStatistic(true);
                break;
            case R.id.type_membership:
                Statistic.getInstance().setOrderType(OrderType.MEMBERSHIP);
                setTypeBackground();
                setStatistic(true);
                break;
        }
    }

    /**
     * Stores the picked date with the month converted to 1-based, then fetches; setStatistic
     * refreshes the calendar label after a successful load.
     */
    @Override public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Statistic.getInstance().setTime(year, monthOfYear + 1, dayOfMonth);
        getStatistic();
    }

    @Override public void clickTitleBack() {
        finish();
    }

    @Override public void doubleClickTitle() {

    }

    /**
     * The title's edit action prints a settlement ticket for the current period.
     */
    @Override public void clickTitleEdit() {
        print();
    }

    /**
     * Marks the singleton unprepared, shows a cancellable loading dialog and starts the fetch,
     * which reports through mOnGetStatisticAsyncTaskListener. Cancelling stops the task and closes
     * the screen. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
     * queueing behind them on the default serial executor.
     */
    private void getStatistic() {
        Statistic.getInstance().setPrepared(false);
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override public void cancel() {
                GetStatisticAsyncTask.cancel();
                finish();
            }
        }, true, "加载中", "加载统计数据中……").showDialog();
        new GetStatisticAsyncTask(mOnGetStatisticAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the chart's lines from lineDatas: it removes the current sets, then adds back each
     * checked channel in a fixed order (ALL, WX, ALIPAY, CASH, BFB_WAP). setStatistic must have
     * set chart data and filled lineDatas first. notifyDataSetChanged recomputes the axis ranges
     * before invalidate redraws.
     */
    private void setLineDataSet() {
        lineChart.getData().clearValues();

        if (allChecked) {
            lineChart.getData().addDataSet(lineDatas.get(ChannelType.ALL));
        }

        if (wechatChecked) {
            lineChart.getData().addDataSet(lineDatas.get(ChannelType.WX));
        }

        if (alipayChecked) {
            lineChart.getData().addDataSet(lineDatas.get(ChannelType.ALIPAY));
        }

        if (cashChecked) {
            lineChart.getData().addDataSet(lineDatas.get(ChannelType.CASH));
        }

        if (baiduChecked) {
            lineChart.getData().addDataSet(lineDatas.get(ChannelType.BFB_WAP));
        }

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
    }

    /**
     * Central redraw from the Statistic singleton: line sets for the current page kind, limit
     * lines, pie, table, titles and channel dots. With scroll true it also refreshes the pager
     * adapter and moves three pages ahead after layout. Three keeps position % 3 the same
     * (1073741824 to 1073741827 are both revenue pages), so a page of the same kind animates in.
     * That move fires onPageSelected, which on pages 0 and 1 calls back here with scroll false.
     */
    private void setStatistic(boolean scroll) {
        if (adapter != null) {
            if (scroll) {
                adapter.notifyDataSetChanged();
                viewPager.post(new Runnable() {
                    @Override public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
                    }
                });
            }

            calendarText.setText(Statistic.getInstance().getTimeString());
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Page 1 shows revenue (amount detail) and page 0 shows order counts (sum detail); on page
        // 2 the hidden line chart is built from the count values.
        boolean isAmount = viewPager.getCurrentItem() % 3 == 1;
        if (isAmount) {
            lineChart.setMarkerView(new LineChartAmountMarkView(mContext, R.layout.markview_line));
        } else {
            lineChart.setMarkerView(new LineChartSumMarkView(mContext, R.layout.markview_line));
        }

        // Holds every channel that has data for the current order type, whatever the check flags
        // say. setLineDataSet picks the checked ones from this map.
        lineDatas = new HashMap<>();
        // addLine returns null for a channel with no data; such a channel is skipped, so neither
        // the map nor the list holds a null.
        LineDataSet lineDataSet = addLine(ChannelType.ALL, R.color.statistic_all_dot, R.color.statistic_all, isAmount);
        if (lineDataSet != null) {
            lineDatas.put(ChannelType.ALL, lineDataSet);
            dataSets.add(lineDataSet);
        }

        lineDataSet = addLine(ChannelType.WX, R.color.statistic_wechat_dot, R.color.statistic_wechat, isAmount);
        if (lineDataSet != null) {
            lineDatas.put(ChannelType.WX, lineDataSet);
            dataSets.add(lineDataSet);
        }

        lineDataSet = addLine(ChannelType.ALIPAY, R.color.statistic_alipay_dot, R.color.statistic_alipay, isAmount);
        if (lineDataSet != null) {
            lineDatas.put(ChannelType.ALIPAY, lineDataSet);
            dataSets.add(lineDataSet);
        }

        lineDataSet = addLine(ChannelType.CASH, R.color.statistic_cash_dot, R.color.statistic_cash, isAmount);
        if (lineDataSet != null) {
            lineDatas.put(ChannelType.CASH, lineDataSet);
            dataSets.add(lineDataSet);
        }

        lineDataSet = addLine(ChannelType.BFB_WAP, R.color.statistic_baidu_dot, R.color.statistic_baidu, isAmount);
        if (lineDataSet != null) {
            lineDatas.put(ChannelType.BFB_WAP, lineDataSet);
            dataSets.add(lineDataSet);
        }

        // Old limit lines are cleared each time, so the vertical line at x index 24 appears only
        // while the period type is DAY.
        lineChart.getXAxis().removeAllLimitLines();

        switch (Statistic.getInstance().getStatisticType()) {
            case DAY:
                LimitLine limitLine = new LimitLine(24, "");
                limitLine.setLineColor(ContextCompat.getColor(mContext, R.color.statistic_line_chart_grid));
                lineChart.getXAxis().addLimitLine(limitLine);
                break;
            case WEEK:
                break;
            case MONTH:
                break;
            case YEAR:
                break;
        }

        // X labels come from CalterexWaiterUtils.getXAxisValues(). Entry i in each data set sits at
        // label i.
        LineData lineData = new LineData(CalterexWaiterUtils.getXAxisValues(), dataSets);
        // setLineDataSet replaces the dataSets list at once, keeping only checked channels. The
        // animation and the cleared highlight follow, so no old marker points into the new data.
        lineChart.setData(lineData);
        setLineDataSet();
        lineChart.animateY(1000);
        lineChart.highlightValue(null);

        setPieData();
        setTableData();
        setTitles();

        // Dot visibility is decided last, from the data just loaded.
        setDots();
    }

    /**
     * Writes the title for the current page: the line title on pages 0 and 1, and the pie title on
     * page 2, with category or dish wording read from Statistic. Each title starts with the period
     * text from getTimeString.
     */
    private void setTitles() {
        switch (viewPager.getCurrentItem() % 3) {
            case 0:
                lineChartTitle.setText(Statistic.getInstance().getTimeString() + " 订单数明细");
                break;
            case 1:
                lineChartTitle.setText(Statistic.getInstance().getTimeString() + " 营业额明细");
                break;
            case 2:
                if (Statistic.getInstance().isShowCategory()) {
                    pieChartTitle.setText(Statistic.getInstance().getTimeString() + " 品类销量排行明细");
                } else {
                    pieChartTitle.setText(Statistic.getInstance().getTimeString() + " 单品销量排行明细");
                }
                break;
        }
    }

    /**
     * Builds one channel's line for the current order type, from revenue detail when isAmount is
     * true and from count detail otherwise. Entry x is the array index, so element i lines up with
     * x-axis label i. Returns null when Statistic has no data for that order type and channel.
     * Line and circle rim are white; the hole takes the channel's dot colour and the highlight
     * line its own colour.
     */
    private LineDataSet addLine(ChannelType channelType, int dotColorRes, int highLightColorRes, boolean isAmount) {
        ArrayList<Entry> yValues = new ArrayList<>();
        ChannelStatistic channelStatistic;

        if (isAmount) {
            channelStatistic = Statistic.getInstance().getAmountData(Statistic.getInstance().getOrderType(), channelType);
            if (channelStatistic == null) {
                return null;
            }

            for (int i = 0; i < channelStatistic.getAmountDetail().length; i++) {
                // The revenue values are cast to float because chart entries hold floats.
                yValues.add(new Entry((float) channelStatistic.getAmountDetail()[i], i));
            }
        } else {
            channelStatistic = Statistic.getInstance().getSumData(Statistic.getInstance().getOrderType(), channelType);
            if (channelStatistic == null) {
                return null;
            }

            for (int i = 0; i < channelStatistic.getSumDetail().length; i++) {
                yValues.add(new Entry(channelStatistic.getSumDetail()[i], i));
            }
        }

        LineDataSet lineDataSet = new LineDataSet(yValues, "DataSet");
        lineDataSet.setLineWidth(1.75f);
        lineDataSet.setCircleRadius(5f);
        lineDataSet.setCircleHoleRadius(2.5f);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setCircleColorHole(ContextCompat.getColor(mContext, dotColorRes));
        lineDataSet.setHighLightColor(ContextCompat.getColor(mContext, highLightColorRes));
        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Builds pie entries from category or dish totals depending on showCategory, labelling entry i
     * with item i's name so list row i matches slice i. An empty array gives an empty data set.
     * After setting the data it clears any highlight, animates, scrolls the name list to the top
     * and refreshes it.
     */
    private void setPieData() {
        ArrayList<String> pieXValues = new ArrayList<>();
        ArrayList<Entry> pieValues = new ArrayList<>();

        if (showCategory) {
            for (int i = 0; i < Statistic.getInstance().getCategoryStatistics().length; i++) {
                pieValues.add(new Entry(Statistic.getInstance().getCategoryStatistics()[i].getSum(), i));
                pieXValues.add(Statistic.getInstance().getCategoryStatistics()[i].getName());
            }
        } else {
            for (int i = 0; i < Statistic.getInstance().getDishStatistics().length; i++) {
                pieValues.add(new Entry(Statistic.getInstance().getDishStatistics()[i].getSum(), i));
                pieXValues.add(Statistic.getInstance().getDishStatistics()[i].getName());
            }
        }

        PieDataSet pieDataSet = new PieDataSet(pieValues, "Pie Results");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(10f);
        pieDataSet.setColors(CalterexWaiterUtils.getPieColors());
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieXValues, pieDataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);
        pieChart.highlightValue(null);
        pieChart.animateY(1000);

        mealNames.smoothScrollToPosition(0);
        mealNamesAdapter.notifyDataSetChanged();
    }

    /**
     * Only tells the table adapter to redraw; no data is passed from here.
     */
    private void setTableData() {
        mealAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a channel's checkbox and chart dot only when Statistic has revenue data for it. This
     * single lookup decides for both chart pages, and the checked flags are left as they are.
     */
    private void setDots() {
        if (Statistic.getInstance().getAmountData(ChannelType.ALL) == null) {
            allCheck.setVisibility(View.GONE);
            allChartDot.setVisibility(View.GONE);
        } else {
            allCheck.setVisibility(View.VISIBLE);
            allChartDot.setVisibility(View.VISIBLE);
        }

        if (Statistic.getInstance().getAmountData(ChannelType.WX) == null) {
            wechatCheck.setVisibility(View.GONE);
            wechatChartDot.setVisibility(View.GONE);
        } else {
            wechatCheck.setVisibility(View.VISIBLE);
            wechatChartDot.setVisibility(View.VISIBLE);
        }

        if (Statistic.getInstance().getAmountData(ChannelType.ALIPAY) == null) {
            alipayCheck.setVisibility(View.GONE);
            alipayChartDot.setVisibility(View.GONE);
        } else {
            alipayCheck.setVisibility(View.VISIBLE);
            alipayChartDot.setVisibility(View.VISIBLE);
        }

        if (Statistic.getInstance().getAmountData(ChannelType.CASH) == null) {
            cashCheck.setVisibility(View.GONE);
            cashChartDot.setVisibility(View.GONE);
        } else {
            cashCheck.setVisibility(View.VISIBLE);
            cashChartDot.setVisibility(View.VISIBLE);
        }

        if (Statistic.getInstance().getAmountData(ChannelType.BFB_WAP) == null) {
            baiduCheck.setVisibility(View.GONE);
            baiduChartDot.setVisibility(View.GONE);
        } else {
            baiduCheck.setVisibility(View.VISIBLE);
            baiduChartDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels the time selector and marks the chosen period button, using the index order of the
     * times array built in onCreate (day, week, month, year). It then closes the popup.
     */
    private void setTimeBackground() {
        timeText.setText(Statistic.getInstance().getStatisticType().toString());
        int i = 0;
        switch (Statistic.getInstance().getStatisticType()) {
            case DAY:
                i = 0;
                break;
            case WEEK:
                i = 1;
                break;
            case MONTH:
                i = 2;
                break;
            case YEAR:
                i = 3;
                break;
        }
        for (int j = 0; j < 4; j++) {
            if (j != i) {
                times[j].setTextColor(Color.BLACK);
                times[j].setBackgroundResource(R.drawable.button_unselected_filter);
            } else {
                times[j].setTextColor(Color.WHITE);
                times[j].setBackgroundResource(R.drawable.button_selected_filter);
            }
        }

        hideTimes();
    }

    /**
     * Grows the time popup from scale 0 to 1. It does nothing while an animation runs or while the
     * popup is already shown, so a repeated tap is dropped rather than queued. Visibility is set
     * before scaling so the growth can be seen. Only the Y animator's end clears the busy flag,
     * which works because both animators share one duration.
     */
    public void showTimes() {
        if (!isTimeAnimating && !isTimeShown) {
            isTimeAnimating = true;
            isTimeShown = true;

            timeLayout.setVisibility(View.VISIBLE);
            timeLayout.setScaleX(0);
            ObjectAnimator oaX = ObjectAnimator.ofFloat(timeLayout, "scaleX", 0f, 1f).setDuration(SHOW_TIME_DURATION);
            oaX.setInterpolator(new InterpolatorOutBack());
            oaX.start();
            timeLayout.setScaleY(0);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(timeLayout, "scaleY", 0f, 1f).setDuration(SHOW_TIME_DURATION);
            oaY.setInterpolator(new InterpolatorOutBack());
            oaY.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isTimeAnimating = false;
                }
            });
            oaY.start();
        }
    }

    /**
     * Reverse of showTimes. The view becomes GONE only when shrinking ends, so it can still
     * receive touches during those 300 ms.
     */
    public void hideTimes() {
        if (!isTimeAnimating && isTimeShown) {
            isTimeAnimating = true;
            isTimeShown = false;

            timeLayout.setScaleX(1);
            ObjectAnimator oaX = ObjectAnimator.ofFloat(timeLayout, "scaleX", 1f, 0f).setDuration(SHOW_TIME_DURATION);
            oaX.setInterpolator(new InterpolatorInBack());
            oaX.start();
            timeLayout.setScaleY(1);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(timeLayout, "scaleY", 1f, 0f).setDuration(SHOW_TIME_DURATION);
            oaY.setInterpolator(new InterpolatorInBack());
            oaY.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isTimeAnimating = false;
                    timeLayout.setVisibility(View.GONE);
                }
            });
            oaY.start();
        }
    }

    /**
     * Same pattern as setTimeBackground for the five order types, following the order of the types
     * array (all, eat-in, takeout, takeaway, membership).
     */
    private void setTypeBackground() {
        typeText.setText(Statistic.getInstance().getOrderType().toString());
        int i = 0;
        switch (Statistic.getInstance().getOrderType()) {
            case ALL:
                i = 0;
                break;
            case EATIN:
                i = 1;
                break;
            case TAKEOUT:
                i = 2;
                break;
            case TAKEAWAY:
                i = 3;
                break;
            case MEMBERSHIP:
                i = 4;
                break;
        }
        for (int j = 0; j < 5; j++) {
            if (j != i) {
                types[j].setTextColor(Color.BLACK);
                types[j].setBackgroundResource(R.drawable.button_unselected_filter);
            } else {
                types[j].setTextColor(Color.WHITE);
                types[j].setBackgroundResource(R.drawable.button_selected_filter);
            }
        }

        hideTypes();
    }

    /**
     * Same guards and animation as showTimes, applied to the order-type popup.
     */
    public void showTypes() {
        if (!isTypeAnimating && !isTypeShown) {
            isTypeAnimating = true;
            isTypeShown = true;

            typeLayout.setVisibility(View.VISIBLE);
            typeLayout.setScaleX(0);
            ObjectAnimator oaX = ObjectAnimator.ofFloat(typeLayout, "scaleX", 0f, 1f).setDuration(SHOW_TIME_DURATION);
            oaX.setInterpolator(new InterpolatorOutBack());
            oaX.start();
            typeLayout.setScaleY(0);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(typeLayout, "scaleY", 0f, 1f).setDuration(SHOW_TIME_DURATION);
            oaY.setInterpolator(new InterpolatorOutBack());
            oaY.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isTypeAnimating = false;
                }
            });
            oaY.start();
        }
    }

    /**
     * Same as hideTimes for the order-type popup; it is hidden only once the shrink finishes.
     */
    public void hideTypes() {
        if (!isTypeAnimating && isTypeShown) {
            isTypeAnimating = true;
            isTypeShown = false;

            typeLayout.setScaleX(1);
            ObjectAnimator oaX = ObjectAnimator.ofFloat(typeLayout, "scaleX", 1f, 0f).setDuration(SHOW_TIME_DURATION);
            oaX.setInterpolator(new InterpolatorInBack());
            oaX.start();
            typeLayout.setScaleY(1);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(typeLayout, "scaleY", 1f, 0f).setDuration(SHOW_TIME_DURATION);
            oaY.setInterpolator(new InterpolatorInBack());
            oaY.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isTypeAnimating = false;
                    typeLayout.setVisibility(View.GONE);
                }
            });
            oaY.start();
        }
    }

    /**
     * Starts the ticket print request and shows the toast at once, before the result is known; a
     * failure later shows the message passed to fail in a second toast.
     */
    private void print() {
        new PostSmallTicketAsyncTask(mOnPostSmallTicketAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CalterexWaiterUtils.showToast(mContext, "打印 " + Statistic.getInstance().getTimeString() + " 结算小票中");
    }

    //  Async Task Listener
    private OnGetStatisticAsyncTaskListener mOnGetStatisticAsyncTaskListener = new OnGetStatisticAsyncTaskListener() {
        // Result handler for GetStatisticAsyncTask; every branch dismisses the loading dialog
        // first. On success it redraws everything, including the pager scroll.
        @Override public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            setStatistic(true);
        }

        // On failure, retry runs getStatistic again with a new loading dialog, and cancel closes
        // the screen. The mContext check skips the dialog when there is no context.
        @Override public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override public void retry() {
                        getStatistic();
                    }

                    @Override public void cancel() {
                        finish();
                    }
                }, "加载失败", "获取统计数据失败，是否重试？", "重试", "取消").show();
            }
        }

        // Empty result: only a notice is shown and nothing is redrawn, so the charts keep whatever
        // they showed before.
        @Override public void empty() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new MessageDialog(mContext, new MessageDialog.OnOkListener() {
                    @Override public void ok() {

                    }
                }, "加载失败", "统计时间超出当前事件，或者早于注册时间。", "确认").show();
            }
        }

        // Unauthorized session: hands off to the forced login flow.
        @Override public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    private OnPostSmallTicketAsyncTaskListener mOnPostSmallTicketAsyncTaskListener = new OnPostSmallTicketAsyncTaskListener() {
        // Nothing is shown on success, because the toast was already shown when printing began.
        @Override public void success() {

        }

        @Override public void fail(String message) {
            CalterexWaiterUtils.showToast(message);
        }

        @Override public void signOut() {
            CalterexWaiterUtils.forceToLoginFor401(mContext);
        }
    };
}
