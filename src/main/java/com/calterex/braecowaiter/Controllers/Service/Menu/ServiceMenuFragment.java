/*
 * Shows the waiter's menu as a category list beside a pinned-section meal list, keeps the two
 * lists' selection in step, and lets the waiter reload the menu, change its sort order, search it
 * and open the cart. Loading runs through GetMenuAsyncTask, whose listener redraws the screen from
 * the application-wide CalterexWaiterApplication.MENU_STATE. The Menu and Cart singletons are read
 * and changed here and by the adapters. When a meal is added, a ball view flies along a parabola
 * to the cart badge, and the badge count updates when it lands. The adapters exist only after a
 * SUCCESS state has been drawn.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Common.CategoryAdapter;
import com.calterex.braecowaiter.Enums.GiveOrderState;
import com.calterex.braecowaiter.Enums.MenuState;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Model.Cart;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.UIs.ExpandableLayout;
import com.calterex.braecowaiter.UIs.MyDownBounceAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dd.CircularProgressButton;
import com.dd.ShadowLayout;
import com.hb.views.PinnedSectionListView;

/**
 * Acts as the refresh listener, the meal adapter's callback, the click handler for its own buttons
 * and the category adapter's callback, so the adapters talk to the screen only through this
 * fragment.
 */
public class ServiceMenuFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        MenuAdapter.OnMealListener, View.OnClickListener, CategoryAdapter.OnCategoryClickListener {
    /**
     * Number of steps in the flight path; getShowXY fills FRAMES + 1 = 31 points, including both
     * ends.
     */
    private static final int FRAMES = 30;
    /**
     * Milliseconds used by the flight animators and by every cart shake or bounce.
     */
    private static final int DURATION = 700;

    /**
     * Request code for the cart screen; the search screen uses 0.
     */
    public static final int CART = 1;

    private static final int ROTATE_DEGREE = 360;

    private ExpandableLayout expandableLayout;
    private View search;
    private View heat;
    private TextView heatText;

    private ListView categories;
    private CategoryAdapter categoryAdapter;

    private PinnedSectionListView menus;
    private MenuAdapter menuAdapter;

    private ViewGroup animationLayout;

    private FrameLayout emptyTip;
    private CircularProgressButton reload;
    /**
     * First visible meal row at the previous scroll callback, so category syncing runs only when
     * that row changes.
     */
    private int lastFirst = 0;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageButton cartButton;
    private ShadowLayout cart;
    private TextView num;

    private View rootView;
    /**
     * Cart size at the previous setNum call; comparing against it picks a shrink or a grow
     * animation.
     */
    private int lastSum = 0;

    /**
     * Cleared while a category tap moves the meal list, so the scroll events that jump causes do
     * not move the category selection back.
     */
    private boolean reflectFromMealToCategory = true;
    private boolean reflectFromMealToSearch = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept because setAnim looks up the animation layer from it later.
        rootView = inflater.inflate(R.layout.fragment_service_menu, container, false);

        expandableLayout = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout);

        search = rootView.findViewById(R.id.search);
        search.setOnClickListener(this);

        heat = rootView.findViewById(R.id.heat);
        heat.setOnClickListener(this);
        heatText = (TextView) rootView.findViewById(R.id.heat_text);

        emptyTip = (FrameLayout) rootView.findViewById(R.id.empty_tip);
        reload = (CircularProgressButton) rootView.findViewById(R.id.retry);
        // Indeterminate mode makes progress 1 show a spinner while the menu loads.
        reload.setIndeterminateProgressMode(true);
        reload.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        menus = (PinnedSectionListView) rootView.findViewById(R.id.menu);
        menus.initShadow(false);

        categories = (ListView) rootView.findViewById(R.id.category);

        cart = (ShadowLayout) rootView.findViewById(R.id.cart);
        cartButton = (ImageButton) rootView.findViewById(R.id.cart_button);
        cartButton.setOnClickListener(this);
        num = (TextView) rootView.findViewById(R.id.num);

        // Loads only when no categories are cached at application level, so recreating the
        // fragment reuses a menu that is already loaded.
        if (CalterexWaiterApplication.allCategories == null) getMenu();
        setMenuListener();

        // The first state sync is delayed by 100 ms, and onResume also runs one, so the views are
        // drawn again after creation.
        menus.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewsAccordingToMenuState();
            }
        }, 100);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setViewsAccordingToMenuState();

        // The flag is reset before refreshing so that one request from elsewhere triggers exactly
        // one reload.
        if (GiveOrderState.NEED_REFRESH.equals(CalterexWaiterApplication.giveOrderState)) {
            CalterexWaiterApplication.giveOrderState = GiveOrderState.NONE;
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void scrollToTop() {
        // Opens the collapsible header as well, so the list and the header both return to their
        // starting state.
        setExpandableLayoutState(true);
        menus.smoothScrollToPosition(0);
    }

    private void setViewsAccordingToMenuState() {
        switch (CalterexWaiterApplication.MENU_STATE) {
            // On failure, pull-to-refresh is turned off and the retry button becomes the only way
            // to reload.
            case FAIL:
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);

                emptyTip.setVisibility(View.VISIBLE);

                reload.setIdleText("菜单加载失败，点击重新加载");
                reload.setProgress(0);
                reload.setOnClickListener(this);
                break;
            case LOADING:
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);

                emptyTip.setVisibility(View.VISIBLE);

                reload.setProgress(1);
                // The click listener is removed while loading, so a tap on the spinner cannot
                // start a second load.
                reload.setOnClickListener(null);
                break;
            // Swipe refresh is not re-enabled here; the meal list's scroll listener turns it on
            // once the list sits at its top.
            case SUCCESS:
                swipeRefreshLayout.setRefreshing(false);
                emptyTip.setVisibility(View.GONE);
                reload.setIdleText("菜单加载完成");
                reload.setProgress(0);

                // Adapters are built on the first success and only notified afterwards, so scroll
                // positions survive a reload.
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                } else {
                    menuAdapter = new MenuAdapter(this);
                    menus.setAdapter(menuAdapter);
                }

                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    categoryAdapter = new CategoryAdapter(ServiceMenuFragment.this, true);
                    categories.setAdapter(categoryAdapter);
                }

                // Passing true skips the grow bounce, but a cart that shrank since the last count
                // still plays the shrink shake.
                setNum(true);
                expandableLayout.showImmediately();
                break;
        }
    }

    private void setMenuListener() {
        menus.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            //滑动列表自动滑动类目列表
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Every scroll first turns refreshing off; it is turned back on further down only
                // when the first row is flush with the top.
                swipeRefreshLayout.setEnabled(false);
                if (firstVisibleItem != lastFirst) {
                    lastFirst = firstVisibleItem;
                    // Menu maps a meal-list row to the index of the category that owns it.
                    final int selectPosition = Menu.getInstance().getCategoryIndex(firstVisibleItem);//类目定位

                    //定位类目
                    if (reflectFromMealToCategory) {
                        categoryAdapter.select(selectPosition);

                        //只有切换到新的类目才改动listview
                        int first = categories.getFirstVisiblePosition();
                        int last = categories.getLastVisiblePosition();

                        // Skip rows that are only partly visible
                        if (categories.getChildAt(0).getTop() < 0) {
                            first++;
                        }
                        if (categories.getChildAt(categories.getChildCount() - 1).getBottom() > categories.getHeight()) {
                            last--;
                        }

                        if (selectPosition < first) {
                            // Scrolling up pins the selected category at the top edge; scrolling
                            // down uses setSelection to bring it into view.
                            categories.setSelectionFromTop(selectPosition, 0);
                        } else if (selectPosition > last) {
                            categories.setSelection(selectPosition);
                        }
                    }
                }

                //可下拉刷新
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = menus.getChildAt(0);
                    // With no child view, the top counts as 0, so refresh is enabled.
                    int top = (firstVisibleItemView == null) ? 0 : firstVisibleItemView.getTop();
                    if (top == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });

        categories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Any scroll of the category list disables refresh; only a meal-list scroll to the
                // top or a tap on the first category enables it again.
                swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    private int mLastFirstVisibleItem = -1;

    /**
     * Reloading replaces the menu, so a non-empty cart first needs the waiter's confirmation.
     */
    @Override
    public void onRefresh() {
        //有东西
        if (!Cart.getInstance().isEmpty()) {
            new MaterialDialog.Builder(getContext())
                    .title("刷新餐牌")
                    .content("确认刷新餐牌吗？购物车里的餐品将被清空")
                    .positiveText("确认")
                    .negativeText("取消")
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which.equals(DialogAction.POSITIVE)) {
                                getMenu();
                            } else if (which.equals(DialogAction.NEGATIVE)) {
                                // Cancelling has to stop the pull spinner itself, because no load
                                // runs to clear it.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    })
                    .show();
        } else {
            getMenu();
        }
    }

    @Override
    public void onMealNumChange(boolean setNum) {
        // The category rows are redrawn each time a meal count changes.
        categoryAdapter.notifyDataSetChanged();
        if (setNum) {
            setNum(false);
        }
    }

    @Override
    public void onBallShoot(View v, int[] startLocation) {
        setAnim(v, startLocation);
    }

    /**
     * Public way to set the empty tip; the null checks allow calls before the views exist. A
     * visible tip also stops and disables pull-to-refresh.
     */
    public void setEmptyTip(int progress, String tip, int vis) {
        if (vis == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }

        if (emptyTip != null && reload != null) {
            reload.setProgress(progress);
            reload.setIdleText(tip);
            reload.setVisibility(vis);

            emptyTip.setVisibility(vis);
        }
    }
    
    private void setNum(boolean fromResume) {
        int sum = Cart.getInstance().size();
        if (cart != null) {
            // Example: lastSum 3 and sum 2 plays the shake; sum 4 after a landing plays the down
            // bounce; sum 4 with fromResume true plays nothing.
            if (sum < lastSum) {
                YoYo.with(Techniques.Tada)
                        .duration(DURATION)
                        .playOn(cart);
            } else {
                if (!fromResume) {
                    YoYo.with(new MyDownBounceAnimator())
                            .duration(DURATION)
                            .playOn(cart);
                }
            }
            lastSum = sum;
        }

        if (num != null) {
            if (sum == 0) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                num.setVisibility(View.INVISIBLE);
            } else {
                num.setVisibility(View.VISIBLE);
                // Counts of 100 or more would not fit the badge, so a placeholder is shown
                // instead.
                if (sum >= 100) {
                    num.setText("...");
                } else {
                    num.setText(sum + "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.retry:
                // A retry tap reloads only in the failed state; in other states it is ignored.
                if (MenuState.FAIL.equals(CalterexWaiterApplication.MENU_STATE)) {
                    getMenu();
                }
                break;
            case R.id.search:
                intent = new Intent(getContext(), ServiceMenuFragmentSearch.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.cart_button:
                // An empty cart shakes the cart button and shows a toast instead of opening the
                // cart screen.
                if (Cart.getInstance().isEmpty()) {
                    YoYo.with(Techniques.Bounce)
                            .duration(DURATION)
                            .playOn(cart);
                    CalterexWaiterUtils.showToast("购物车为空，请先点餐吧～");
                } else {
                    intent = new Intent(getContext(), ServiceMenuFragmentCar.class);
                    startActivityForResult(intent, CART);
                }
                break;
            case R.id.heat:
                // The sort flips between heat and default order, and the label changes with it.
                if (Menu.getInstance().isDefaultSort()) {
                    Menu.getInstance().sortHeat();
                    Menu.getInstance().setDefaultSort(false);
                    heatText.setText("顺序");
                } else {
                    Menu.getInstance().sortOrder();
                    Menu.getInstance().setDefaultSort(true);
                    heatText.setText("热度");
                }
                // Sorting moves meals to new rows, so the position caches in Menu and Cart are
                // rebuilt before the list redraws.
                Menu.getInstance().reset();
                Cart.getInstance().resetMenuPositions();
                menuAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is handled, whatever its request or result code; only the
        // search screen's position extra causes a jump.
        if (data != null) {
            final int position = data.getIntExtra("position", -1);
            reflectFromMealToSearch = false;
            if (position != -1) {
                menus.post(new Runnable() {
                    @Override
                    public void run() {
                        // The meal lands 30 dp below the top, which leaves room for the pinned
                        // section header.
                        menus.setSelectionFromTop(position, CalterexWaiterUtils.dp2px(30));
                        // After 100 ms the new rows are laid out and can be searched for the
                        // matching name.
                        menus.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < menus.getChildCount(); i++) {
                                    View view = menus.getChildAt(i);
                                    // Only rows with a price view are meal rows; section headers
                                    // are skipped.
                                    if (view.findViewById(R.id.price) != null) {
                                        TextView name = (TextView) (view.findViewById(R.id.name));
                                        if (name != null && name.getText().toString().equals(data.getStringExtra("name"))) {
                                            YoYo.with(Techniques.Shake)
                                                    .duration(1000)
                                                    .delay(200)
                                                    .playOn(view.findViewById(R.id.base_ly));
                                        }
                                    }
                                }
                                reflectFromMealToSearch = true;
                            }
                        }, 100);
                    }
                });
            }
        }
    }

    public void getMenu() {
        // The thread-pool executor lets the load run in parallel rather than queue behind other
        // AsyncTasks on the serial executor.
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        // The loading spinner is shown here, before the task reports back, so the screen changes
        // at once.
        emptyTip.setVisibility(View.VISIBLE);
        reload.setProgress(1);
    }

    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {
        @Override
        public void success() {
            // A freshly loaded menu is treated as being in default order, so the sort label and
            // flag are reset to match.
            heatText.setText("热度");
            Menu.getInstance().setDefaultSort(true);

            setViewsAccordingToMenuState();
        }

        @Override
        public void fail(String msg) {
            setViewsAccordingToMenuState();
        }

        @Override
        public void signOut() {
            setViewsAccordingToMenuState();
            // Session expiry redraws the current state first and then sends the user to log in.
            CalterexWaiterUtils.forceToLoginFor401(getContext());
        }
    };

    @Override
    public void categoryClick(final int p) {
        reflectFromMealToCategory = false;
        // Jumps the meal list to the first row of category p.
        menus.setSelection(Menu.getInstance().getMenuPosition(p));
        // The posted runnable runs after the scroll events from the jump, so turning reflection
        // back on here does not let them override p.
        categories.post(new Runnable() {
            @Override
            public void run() {
                categoryAdapter.select(p);
                //如果是第一个类目，允许下拉刷新
                if (p == 0) {
                    swipeRefreshLayout.setEnabled(true);
                }
                reflectFromMealToCategory = true;
            }
        });
    }

    public void setExpandableLayoutState(boolean open) {
        // Requests made while the header is animating are dropped, and show and hide run only from
        // the opposite state.
        if (!expandableLayout.isAnimationRunning()) {
            if (open && expandableLayout.isHide()) {
                expandableLayout.show();
            }

            if (!open && expandableLayout.isShow()) {
                expandableLayout.hide();
            }
        }
    }

    /**
     * The flying view is placed on the animation layer through left and top margins set to the
     * given location.
     */
    private View addViewToAnimLayout(View view, int[] location) {
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        animationLayout.addView(view, lp);

        return view;
    }

    public void setAnim(final View v, int[] startLocation) {
        // The animation layer is looked up once and then reused.
        if (animationLayout == null) {
            animationLayout = (FrameLayout) rootView.findViewById(R.id.base);
        }
        final View view = addViewToAnimLayout(v, startLocation);
        final float[] sl = new float[2];
        float[] el = new float[2];
        int[] elInt = new int[2];
        // The path ends at the badge. Its window position is shifted up by the action bar and
        // status bar heights, as the next lines do.
        num.getLocationInWindow(elInt);
        el[0] = elInt[0] * 1.0f;
        el[1] = elInt[1] * 1.0f;
        //减去actionbar高度
        el[1] = el[1] - CalterexWaiterUtils.res2px(R.dimen.action_bar_height);
        //减去status bar高度
        el[1] = el[1] - CalterexWaiterUtils.getStatusBarHeight(getContext());
        sl[0] = startLocation[0] * 1.0f;
        sl[1] = startLocation[1] * 1.0f;

        float xs[] = new float[FRAMES + 1];
        float ys[] = new float[FRAMES + 1];
        getShowXY(sl, el, xs, ys);

        // The x and y animators share the keyframe arrays, duration and a linear interpolator, so
        // together they trace the parabola point by point while the view makes one full turn.
        if (view != null) {
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", xs).setDuration(DURATION);
            xAnimator.setInterpolator(new LinearInterpolator());
            xAnimator.start();
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", ys).setDuration(DURATION);
            yAnimator.setInterpolator(new LinearInterpolator());
            yAnimator.start();
            ObjectAnimator rotateAnimator =
                    ObjectAnimator.ofFloat(view, "rotation", 0, ROTATE_DEGREE).setDuration(DURATION);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.start();

            // Only the rotation animator gets a listener; all three have the same duration and end
            // together.
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                    animationLayout.removeView(view);
                    // The badge is updated only after the ball lands, so the bounce matches the
                    // landing.
                    setNum(false);
                }
            });
        }
    }

    /**
     * Fits y = a·x² + b·x + c through the start, the end, and a peak point above their horizontal
     * midpoint, then samples it at evenly spaced x values into xs and ys.
     */
    private void getShowXY(float[] sl, float el[], float xs[], float ys[]) {
        float x1 = sl[0];
        float y1 = sl[1];

        float x2 = el[0];
        float y2 = el[1];

        float x3 = (sl[0] + el[0]) / 2;
        // The peak height is half the higher (smaller) y of the two ends, raised if needed.
        // Example: start (100,800), end (500,200) and bar heights summing to 150 give a peak of
        // max(150, 100) = 150 at x 300.
        float y3 = Math.min(sl[1], el[1]) / 2;

        //保证高度至少离开顶部高度
        y3 = Math.max(CalterexWaiterUtils.getStatusBarHeight(getContext()) + CalterexWaiterUtils.res2px(R.dimen.action_bar_height), y3);

        // Three-point solve for the curve's coefficients. For the example, a = 140000 / 16000000 =
        // 0.00875.
        float a = ((x2 - x3) * y1 + (x3 - x1) * y2 + (x1 - x2) * y3) /
                (x1 * x1 * (x2 - x3) + x2 * x2 * (x3 - x1) + x3 * x3 * (x1 - x2));
        // b comes from the slope between start and end; in the example, -1.5 − 600·0.00875 =
        // −6.75. Then c = 800 − 87.5 + 675 = 1387.5.
        float b = (y1 - y2) / (x1 - x2) - (x1 + x2) * a;
        float c = y1 - x1 * x1 * a - x1 * b;
        float per = 1f / FRAMES;
        float xx = el[0] - sl[0];
        // Point i sits at start + i/30 of the x distance. In the example, i = 15 gives x 300 and y
        // 150, the peak, and i = 30 gives the end (500, 200).
        for (int i = 0; i <= FRAMES; i++) {
            xs[i] = sl[0] + per * i * xx;
            ys[i] = a * xs[i] * xs[i] + b * xs[i] + c;
        }
    }
}
