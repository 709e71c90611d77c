/*
 * Activity screen for managing the menu: a pinned-section dish list sits beside a category list,
 * and the two are kept in step as the user scrolls or taps. The title's edit action switches to a
 * second view for one category. There, dishes can be reordered by long-press drag and selected for
 * delete, move, copy or stop/resume selling. Each server change runs an async task whose listener
 * dismisses the shared loading dialog. On success it reloads the menu through GetMenuAsyncTask, on
 * failure it offers a retry, and on sign-out it forces a new login. The flags showingMenu and
 * animationIsRunning decide which view is live and block a second switch while the 700 ms slide
 * animations play.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormalEdit;
import com.calterex.braecowaiter.Controllers.Me.Set.MeFragmentSetEdit;
import com.calterex.braecowaiter.Enums.MealType;
import com.calterex.braecowaiter.Interfaces.OnGetMenuAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishCopyCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDeleteAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishDisableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishEnableAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishSortAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateCategoryAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MenuEditor;
import com.calterex.braecowaiter.Model.MenuSortEditor;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.GetMenuAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishCopyCategoryAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishDeleteAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishDisableAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishEnableAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishSortAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishUpdateCategoryAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.DeleteDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectCategoryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectNormalOrSetDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceDialog;
import com.calterex.braecowaiter.UIs.MySlideInDownAnimator;
import com.calterex.braecowaiter.UIs.MySlideInUpAnimator;
import com.calterex.braecowaiter.UIs.MySlideOutDownAnimator;
import com.calterex.braecowaiter.UIs.MySlideOutUpAnimator;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.hb.views.PinnedSectionListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The activity is the listener for its own title bar, pull-to-refresh, load retry dialog, both
 * list adapters and the sort adapter, so all of those callbacks arrive here.
 */
public class MeFragmentMenu extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, SwipeRefreshLayout.OnRefreshListener, RetryDialog.OnRetryListener, MeFragmentMenuAdapter.OnMealListener, MeFragmentMenuCategoryAdapter.OnCategoryClickListener, View.OnClickListener, MeFragmentMenuSortAdapter.OnMealClickListener {

    /**
     * These are the two labels of the stop button. DISABLE_STRING goes with the EYE_OFF icon while
     * the selection is empty or holds any meal that is able. ENABLE_STRING goes with EYE
     * otherwise, which is the same rule stop() uses to pick the action.
     */
    private static final String ENABLE_STRING = "复售";
    private static final String DISABLE_STRING = "停售";
    //标题栏
    private TitleLayout titleLayout;
    //加载容器
    private SwipeRefreshLayout swipeRefreshLayout;
    //菜品层
    private View menuListLayout;
    //创建层
    private View createMealLayout;
    //搜索框
    private View search;
    //搜索层
    private View searchLayout;
    //菜单列表
    private PinnedSectionListView menus;
    //菜单列表适配器
    private MeFragmentMenuAdapter menuAdapter;
    //品类列表
    private ListView categories;
    //品类适配器
    private MeFragmentMenuCategoryAdapter categoryAdapter;
    //品类层
    private View categoryTop;
    //品类名称
    private TextView categoryName;
    //加载进度条
    private LoadingDialog loadingDialog;
    //上一个positionFirst
    private int lastFirst = 0;
    //滚动时是否同步品类列表
    private boolean reflectFromMealToCategory = true;
    //动画是否正在进行
    private boolean animationIsRunning = false;
    //是否正在显示菜单
    private boolean showingMenu = true;
    //菜品层内容
    private RecyclerView meals;
    //菜品适配器
    private MeFragmentMenuSortAdapter mealsAdapter;
    //正在编辑的品类实体
    private Category theCategory;
    //上一个可见菜品位置
    private int lastMealsPosition = -1;

    /**
     * setDragMeals creates these three together and clearMealsAdapterManagers releases them.
     * mWrappedAdapter is the drag manager's wrapper around mealsAdapter and is what the
     * RecyclerView actually holds.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Every view is bound first, because the state switch below may call showMenu or loadMenu, and
     * those touch the lists and the swipe layout at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_menu);

        titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        menuListLayout = findView(R.id.menu_list_layout);

        createMealLayout = findView(R.id.create_meal_layout);

        search = findView(R.id.search);
        searchLayout = findView(R.id.search_layout);
        // Raising the search layer keeps it drawn above its sibling views while the layers slide
        // in and out.
        searchLayout.bringToFront();
        search.setOnClickListener(this);

        menus = (PinnedSectionListView) findView(R.id.menu);
        menus.initShadow(false);

        categories = (ListView) findView(R.id.category);
        categoryTop = findView(R.id.category_top);
        categoryName = (TextView) findView(R.id.category_name);
        findView(R.id.select_all).setOnClickListener(this);

        meals = (RecyclerView) findView(R.id.recycler_view);
        findView(R.id.create_meal_layout).setOnClickListener(this);

        // The app-wide load state decides the start. FAIL offers a retry dialog, and its cancel
        // closes this screen. LOADING cancels the fetch already in flight and starts one whose
        // listener belongs to this activity. SUCCESS shows the data already held. Any other state
        // leaves the lists empty.
        switch (CalterexWaiterApplication.MENU_STATE) {
            case FAIL:
                new RetryDialog(mContext, this, "加载失败", "加载餐牌失败（网络异常）", "重新加载", "取消").show();
                break;
            case LOADING:
                GetMenuAsyncTask.cancel();
                loadMenu(true);
                break;
            case SUCCESS:
                showMenu();
                break;
            default:
                break;
        }

        findView(R.id.delete).setOnClickListener(this);
        findView(R.id.move).setOnClickListener(this);
        findView(R.id.stop).setOnClickListener(this);
        findView(R.id.copy).setOnClickListener(this);

        stopIcon = (MaterialIconView) findView(R.id.stop_icon);
        stopText = (TextView) findView(R.id.stop_text);

        setMenuListener();

    }

    /**
     * Releasing must come before the fields are nulled: clearMealsAdapterManagers checks each
     * field for null and would skip the release if they were cleared first.
     */
    @Override
    protected void onDestroy() {
        clearMealsAdapterManagers();
        mRecyclerViewDragDropManager = null;
        meals = null;
        mWrappedAdapter = null;
        mLayoutManager = null;
        super.onDestroy();
    }

    /**
     * The editor and search screens report back here. An extra "successful" set to true asks for a
     * full reload. Otherwise a menu row "position" and a dish "name" let this screen scroll to
     * that row and shake the matching dish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.getBooleanExtra("successful", false)) {
                loadMenu(true);
            } else {
                final int position = data.getIntExtra("position", -1);
                if (position != -1) {
                    // The work is posted so it runs after layout. The extra 100 ms lets
                    // setSelectionFromTop settle, so the child views read below belong to the new
                    // scroll position. Example: position 12 places row 12 30 dp below the top,
                    // then the visible rows are searched.
                    menus.post(new Runnable() {
                        @Override
                        public void run() {
                            menus.setSelectionFromTop(position, CalterexWaiterUtils.dp2px(30));
                            menus.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < menus.getChildCount(); i++) {
                                        View view = menus.getChildAt(i);
                                        // Only rows with a price view are compared, and the match
                                        // is by displayed name, so every visible row whose name
                                        // equals the extra is shaken.
                                        if (view.findViewById(R.id.price) != null) {
                                            TextView name = (TextView) view.findViewById(R.id.name);
                                            if (name != null && name.getText().toString().equals(data.getStringExtra("name"))) {
                                                YoYo.with(Techniques.Shake).duration(1000).delay(200).playOn(view.findViewById(R.id.base_ly));
                                            }
                                        }
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            }
        }
    }

    /**
     * Back goes through the title's back action, so in the edit view it returns to the menu, with
     * the save-order prompt, instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        clickTitleBack();
    }

    @Override
    public void clickTitleBack() {
        // In the edit view, back is the same as pressing the title action, which ends in
        // hideMeal(true).
        if (showingMenu) {
            finish();
        } else {
            clickTitleEdit();
        }
    }

    /**
     * A double tap scrolls whichever list is live to its top.
     */
    @Override
    public void doubleClickTitle() {
        if (showingMenu) {//菜单界面
            menus.smoothScrollToPosition(0);
        } else {//菜品界面
            meals.smoothScrollToPosition(0);
        }
    }

    /**
     * From the menu, the category highlighted in the category list becomes theCategory before
     * setDragMeals runs, because setMealsAdapter resets the sort editor with it. From the edit
     * view, the screen returns to the menu and asks first if the order changed.
     */
    @Override
    public void clickTitleEdit() {
        if (showingMenu) {
            theCategory = categoryAdapter.getSelectedCategory();
            categoryName.setText(theCategory.getName());
            setDragMeals();
            showMeal();
        } else {
            hideMeal(true);
        }
    }

    /**
     * A pull-to-refresh passes false, so cancelling its loading dialog keeps the screen open.
     * Retry and the first load pass true, so cancelling those closes it.
     */
    @Override
    public void onRefresh() {
        loadMenu(false);
    }

    @Override
    public void retry() {
        loadMenu(true);
    }

    /**
     * This is the load-failure dialog's cancel, which is wired to this activity in onCreate and in
     * the get-menu fail handler. Giving up on loading closes the screen.
     */
    @Override
    public void cancel() {
        this.finish();
    }

    @Override
    public void onMealBaseClick(int id) {
    }

    /**
     * The meal is looked up by id in MenuEditor. NORMAL opens the normal editor and any other type
     * opens the set editor. Request code 0 makes the result come back through onActivityResult.
     */
    @Override
    public void onMealEdit(int id) {
        Meal meal = MenuEditor.getInstance().getMealFromId(id);
        if (MealType.NORMAL.equals(meal.getMealType())) {
            Intent intent = new Intent(mContext, MeFragmentNormalEdit.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(mContext, MeFragmentSetEdit.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Both choices open an editor with id -1 in place of an existing dish id, and the result
     * returns through onActivityResult like an edit does.
     */
    private void createMeal() {
        new SelectNormalOrSetDialog(mContext, new SelectNormalOrSetDialog.OnSelectNormalOrSetListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void selectNormal() {
                Intent intent = new Intent(mContext, MeFragmentNormalEdit.class);
                intent.putExtra("id", -1);
                startActivityForResult(intent, 0);
            }

            @Override
            public void selectSet() {
                Intent intent = new Intent(mContext, MeFragmentSetEdit.class);
                intent.putExtra("id", -1);
                startActivityForResult(intent, 0);
            }
        }).show();
    }

    /**
     * The stop button is worked out again after each selection change. Example: a selection of one
     * able and one unable meal gives EYE_OFF with DISABLE_STRING. Two unable meals give EYE with
     * ENABLE_STRING. An empty selection also gives DISABLE_STRING.
     */
    @Override
    public void onMealClick(int id) {
        boolean shouldStop = false;
        for (Meal m : mealsAdapter.getSelectedMeal()) {
            if (m.isAble()) {
                shouldStop = true;
                break;
            }
        }
        if (mealsAdapter.getSelectedMeal().size() == 0 || shouldStop) {
            stopIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE_OFF);
            stopText.setText(DISABLE_STRING);
        } else {
            stopIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE);
            stopText.setText(ENABLE_STRING);
        }
    }

    /**
     * The sync flag is cleared before setSelection, so the menu scroll listener fired by the jump
     * does not move the highlight. getMenuPosition maps a category index to its row in the menu
     * list. The flag is restored in the posted runnable, after the jump has been handled. Both
     * scroll listeners turn refresh off, so choosing the first category turns it back on.
     */
    @Override
    public void categoryClick(final int position) {
        //菜单跳到所选品类
        reflectFromMealToCategory = false;
        menus.setSelection(MenuEditor.getInstance().getMenuPosition(position));
        categories.post(new Runnable() {
            @Override
            public void run() {
                categoryAdapter.select(position);
                if (position == 0) {
                    swipeRefreshLayout.setEnabled(true);
                }
                reflectFromMealToCategory = true;
            }
        });
    }

    /**
     * Select-all uses the same stop-label rule as onMealClick. Its null checks cover a press
     * before setDragMeals has ever built mealsAdapter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete://删除菜品
                delete();
                break;
            case R.id.select_all://全选
                if (mealsAdapter != null) {
                    mealsAdapter.selectAll();
                }
                if (mealsAdapter != null) {
                    boolean shouldStop = false;
                    for (Meal m : mealsAdapter.getSelectedMeal()) {
                        if (m.isAble()) {
                            shouldStop = true;
                            break;
                        }
                    }
                    if (mealsAdapter.getSelectedMeal().size() == 0 || shouldStop) {
                        stopIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE_OFF);
                        stopText.setText(DISABLE_STRING);
                    } else {
                        stopIcon.setIcon(MaterialDrawableBuilder.IconValue.EYE);
                        stopText.setText(ENABLE_STRING);
                    }
                }
                break;
            case R.id.stop:
                stop();
                break;
            case R.id.search:
                startActivityForResult(new Intent(mContext, MeFragmentMenuSearch.class), 0);
                break;
            case R.id.move://移动
                move();
                break;
            case R.id.copy:
                copy();
                break;
            case R.id.create_meal_layout://创建菜品
                createMeal();
                break;
        }
    }

    /**
     * The drag manager is released first, then the animator and adapter are detached, then the
     * wrapper chain is freed. Each step has a null check, so the first setDragMeals call, when
     * nothing exists yet, runs through without effect.
     */
    private void clearMealsAdapterManagers() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
        }
        if (meals != null) {
            meals.setItemAnimator(null);
            meals.setAdapter(null);
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
        }
    }

    /**
     * The call is ignored while an animation runs. The create and search layers slide up and the
     * menu list slides down. The flag is cleared and the three layers are hidden only when the
     * menu-list slide ends. The category header and the dish list are shown at once, so they are
     * revealed as the layers leave. Refresh is turned off so a pull in the edit view cannot start
     * a reload.
     */
    private void showMeal() {
        if (!animationIsRunning) {
            animationIsRunning = true;
            showingMenu = false;
            titleLayout.setEdit("完成");

            swipeRefreshLayout.setEnabled(false);

            YoYo.with(new MySlideOutUpAnimator()).duration(700L).playOn(createMealLayout);
            YoYo.with(new MySlideOutUpAnimator()).duration(700L).playOn(searchLayout);

            YoYo.with(new MySlideOutDownAnimator()).duration(700L).withListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationIsRunning = false;
                    createMealLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    menuListLayout.setVisibility(View.GONE);
                }
            }).playOn(menuListLayout);

            categoryTop.setVisibility(View.VISIBLE);
            meals.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When checkSorted is true and the sort editor reports a changed order, the user is asked
     * first. Save runs sort(). Don't save calls back with false, which skips the check and slides
     * the menu back. The menu layers are made visible before their slide-in, and the edit layers
     * are hidden only when it ends.
     */
    private void hideMeal(boolean checkSorted) {
        if (!animationIsRunning) {
            if (checkSorted && MenuSortEditor.getInstance().isSorted()) {
                new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                    @Override
                    public void ok() {
                        sort();
                    }

                    @Override
                    public void cancel() {
                        hideMeal(false);
                    }
                }, "保存排序", "您已经对餐品进行了排序，请问是否保存？", "保存", "不保存").show();
            } else {
                animationIsRunning = true;
                showingMenu = true;
                titleLayout.setEdit("管理");

                swipeRefreshLayout.setEnabled(true);

                YoYo.with(new MySlideInDownAnimator()).duration(700L).playOn(createMealLayout);
                YoYo.with(new MySlideInDownAnimator()).duration(700L).playOn(searchLayout);

                YoYo.with(new MySlideInUpAnimator()).duration(700L).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animationIsRunning = false;
                        categoryTop.setVisibility(View.GONE);
                        meals.setVisibility(View.GONE);
                    }
                }).playOn(menuListLayout);

                createMealLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                menuListLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The fetch runs on the thread-pool executor, so it does not queue behind other AsyncTasks on
     * the default serial executor.
     */
    private void loadMenu(boolean cancelWillFinish) {
        showLoadingDialog("加载餐牌中……", cancelWillFinish);
        new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each call replaces the shared loadingDialog reference. Cancelling always cancels the menu
     * fetch, and it closes the screen only when cancelWillFinish is true.
     */
    private void showLoadingDialog(String loadingText, final boolean cancelWillFinish) {
        loadingDialog = new LoadingDialog(mContext, new LoadingDialog.OnCancelListener() {
            @Override
            public void cancel() {
                GetMenuAsyncTask.cancel();
                if (cancelWillFinish) {
                    finish();
                }
            }
        }, true, "加载中", loadingText).showDialog();
    }

    /**
     * The adapters are created on the first call, and later calls only notify them, so the same
     * instances are kept across reloads. theCategory is taken again from the category selection,
     * and the edit adapter is rebuilt for it. lastMealsPosition restores the edit list's scroll.
     * It is -1 at start or when nothing was visible, and a value of 5 with only 3 items is
     * skipped.
     */
    private void showMenu() {
        swipeRefreshLayout.setRefreshing(false);

        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        } else {
            menuAdapter = new MeFragmentMenuAdapter(this);
            menus.setAdapter(menuAdapter);
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        } else {
            categoryAdapter = new MeFragmentMenuCategoryAdapter(this, false);
            categories.setAdapter(categoryAdapter);
        }

        theCategory = categoryAdapter.getSelectedCategory();
        categoryName.setText(theCategory.getName());

        setDragMeals();

        if (lastMealsPosition >= 0 && lastMealsPosition < meals.getAdapter().getItemCount()) {
            meals.scrollToPosition(lastMealsPosition);
        }
    }

    /**
     * The menu list drives the category list. Each scroll turns refresh off. When the first
     * visible row changes, getCategoryIndex maps that row to a category, and while syncing is on
     * that category is highlighted and scrolled into full view.
     */
    private void setMenuListener() {
        menus.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                swipeRefreshLayout.setEnabled(false);
                if (firstVisibleItem != lastFirst) {
                    lastFirst = firstVisibleItem;

                    final int selectPosition = MenuEditor.getInstance().getCategoryIndex(firstVisibleItem);
                    if (reflectFromMealToCategory) {
                        categoryAdapter.select(selectPosition);

                        //实现品类滚动
                        int firstCompletelyPosition = categories.getFirstVisiblePosition();
                        int lastCompletelyPosition = categories.getChildCount() - 1;
                        // Example: first visible position 4, six children, the first cut off at
                        // the top and the last at the bottom. The fully visible range is then
                        // positions 5 to 8, because child index 4 plus 4 gives 8. Selecting 3 or 9
                        // scrolls the list, and 5 to 8 leave it still.
                        if (categories.getChildAt(0).getTop() < 0) {
                            firstCompletelyPosition = firstCompletelyPosition + 1;
                        }
                        if (categories.getChildAt(lastCompletelyPosition).getBottom() > categories.getHeight()) {
                            lastCompletelyPosition = lastCompletelyPosition - 1;
                        }
                        // The category list scrolls only when the selected category falls outside
                        // that range; above it, the category is pinned to the top edge. The last
                        // one is a child index, so the first visible position is added to it.
                        if (selectPosition < firstCompletelyPosition) {
                            categories.setSelectionFromTop(selectPosition, 0);
                        } else if (selectPosition > categories.getFirstVisiblePosition() + lastCompletelyPosition) {
                            categories.setSelection(selectPosition);
                        }
                    }
                }
                // Refresh comes back only when row 0 sits exactly at the top, so a pull can start
                // a reload only from the very start of the menu.
                if (firstVisibleItem == 0) {
                    View v = menus.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            }
        });
        // Scrolling the categories also turns refresh off, and only the menu listener or choosing
        // the first category turns it back on.
        categories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * The edit list is rebuilt in this order: the old manager is released, a new layout manager
     * and a long-press drag manager are made, the adapter is wrapped by that manager, the layout
     * manager and animator are set, and the manager is attached last.
     */
    private void setDragMeals() {
        clearMealsAdapterManagers();

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z3));

        // Start dragging after long press
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);

        // Create wrapped adapter and setup it
        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        // This must follow the creation of the drag manager, because setMealsAdapter wraps the
        // adapter through it.
        setMealsAdapter();

        meals.setLayoutManager(mLayoutManager);
        meals.setItemAnimator(animator);

        // Before Lollipop the rows get a nine-patch shadow decoration, once; from Lollipop on, no
        // decoration is added.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && meals.getItemDecorationCount() == 0) {
            meals.addItemDecoration(new ItemShadowDecorator(
                    (NinePatchDrawable) ContextCompat.getDrawable(mContext, R.drawable.material_shadow_z3)));
        }

        mRecyclerViewDragDropManager.attachRecyclerView(meals);
    }

    /**
     * The sort editor is reset for theCategory before the adapter is built, and hideMeal later
     * asks the same singleton whether the order changed.
     */
    private void setMealsAdapter() {
        MenuSortEditor.getInstance().reset(theCategory);
        mealsAdapter = new MeFragmentMenuSortAdapter(this);
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mealsAdapter);
        meals.setAdapter(mWrappedAdapter);
    }

    /**
     * An empty selection, while a context exists, only shows a toast. Otherwise the confirmation
     * gives the count and then each name on its own line, with "。" after the last. Example: A and
     * B give the header with 2, then "\nA" and "\nB。".
     */
    private void delete() {
        final ArrayList<Meal> meals = mealsAdapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何餐品");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("确认删除以下所选的 ").append(String.valueOf(meals.size())).append(" 项餐品吗？此操作不可逆。");
            for (int i = 0; i < meals.size(); i++) {
                builder.append("\n").append(meals.get(i).getCName());
                if (i == meals.size() - 1) {
                    builder.append("。");
                } else {
                    builder.append("");
                }
            }
            new DeleteDialog(mContext, new DeleteDialog.OnDeleteListener() {
                @Override
                public void delete() {
                    executeDelete();
                }

                @Override
                public void cancel() {
                }
            }, "删除餐品", builder.toString()).show();
        }
    }

    /**
     * The loading dialog cannot be cancelled. The selection is read again here, so a retry from
     * the fail handler sends whatever is selected at that moment.
     */
    private void executeDelete() {
        loadingDialog = new LoadingDialog(mContext, null, false, "正在删除", "正在删除所选餐品……").showDialog();
        new SetDishDeleteAsyncTask(mOnSetDishDeleteAsyncTaskListener, mealsAdapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the listener is passed, so the order that gets saved comes from state held outside this
     * class. A failure retries this same method.
     */
    private void sort() {
        loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存餐品顺序……").showDialog();
        new SetDishSortAsyncTask(mOnSetDishSortAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The chosen target id is stored before the confirmation, so executeMove and its retry read it
     * from the field. The count in the message is the size of the selection when move was pressed.
     */
    private void move() {
        final ArrayList<Meal> meals = mealsAdapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何餐品");
        } else {
            new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                @Override
                public void selected(final String name, int id) {
                    moveToCategoryId = id;
                    new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                        @Override
                        public void ok() {
                            executeMove();
                        }

                        @Override
                        public void cancel() {
                        }
                    }, "移动餐品", "确认将所选 " + meals.size() + " 项餐品移动到 " + name + " 品类吗？", "确认", "取消").show();
                }
            }, CalterexWaiterApplication.existentCategories, "选择品类", "移动到：", "移动", false, -1).show();
        }
    }

    /**
     * This field is shared by move and copy and holds the last chosen target, -1 until one is
     * chosen. A retry uses the value it holds at that time, so a later choice in either action
     * changes what a pending retry sends.
     */
    private int moveToCategoryId = -1;

    private void executeMove() {
        loadingDialog = new LoadingDialog(mContext, null, false, "正在移动", "正在移动所选餐品……").showDialog();
        new SetDishUpdateCategoryAsyncTask(mOnSetDishUpdateCategoryAsyncTaskListener, mealsAdapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The direction follows the stop-button rule: any able meal means stop, otherwise resume.
     * Names are joined with "、" and the last one ends with "。". The direction is fixed when the
     * dialog opens, while the meals are read again on confirm.
     */
    private void stop() {
        final ArrayList<Meal> meals = mealsAdapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何餐品");
        } else {
            boolean shouldStop = false;
            for (Meal m : meals) {
                if (m.isAble()) {
                    shouldStop = true;
                    break;
                }
            }
            StringBuilder builder = new StringBuilder();
            builder.append("确认").append(shouldStop ? "停售" : "复售").append("以下所选的 ");
            builder.append(String.valueOf(meals.size())).append(" 项餐品吗？");
            for (int i = 0; i < meals.size(); i++) {
                builder.append("\n").append(meals.get(i).getCName());
                if (i == meals.size() - 1) {
                    builder.append("。");
                } else {
                    builder.append("、");
                }
            }
            final boolean finalShouldStop = shouldStop;
            new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                @Override
                public void ok() {
                    executeStop(finalShouldStop);
                }

                @Override
                public void cancel() {
                }
            }, (shouldStop ? "停售" : "复售") + "餐品", builder.toString(), "确认" + (shouldStop ? "停售" : "复售"), "取消").show();
        }
    }

    /**
     * onMealClick and the select-all case update these two views whenever the selection changes.
     */
    private MaterialIconView stopIcon;
    private TextView stopText;

    /**
     * true runs the disable task and false runs the enable task. Each listener's retry calls back
     * here with its own fixed direction.
     */
    private void executeStop(boolean shouldStop) {
        loadingDialog = new LoadingDialog(mContext, null, false, "正在" + (shouldStop ? "停售" : "复售"), "正在" + (shouldStop ? "停售" : "复售") + "所选餐品……").showDialog();
        if (shouldStop) {
            new SetDishDisableAsyncTask(mOnSetDishDisableAsyncTaskListener, mealsAdapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new SetDishEnableAsyncTask(mOnSetDishEnableAsyncTaskListener, mealsAdapter.getSelectedMeal()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * This follows move(), including storing the target in moveToCategoryId, but confirms a copy
     * and runs executeCopy.
     */
    private void copy() {
        final ArrayList<Meal> meals = mealsAdapter.getSelectedMeal();
        if (meals.size() == 0 && mContext != null) {
            CalterexWaiterUtils.showToast("您尚未选择任何餐品");
        } else {
            new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                @Override
                public void selected(final String name, int id) {
                    moveToCategoryId = id;
                    new TwoChoiceDialog(mContext, new TwoChoiceDialog.OnTwoChoiceListener() {
                        @Override
                        public void ok() {
                            executeCopy();
                        }

                        @Override
                        public void cancel() {
                        }
                    }, "复制餐品", "确认将所选 " + meals.size() + " 项餐品复制到 " + name + " 品类吗？", "确认", "取消").show();
                }
            }, CalterexWaiterApplication.existentCategories, "选择品类", "复制到：", "复制", false, -1).show();
        }
    }

    /**
     * As with the other bulk actions, the selection and target are read when this runs, not when
     * the dialog opened.
     */
    private void executeCopy() {
        loadingDialog = new LoadingDialog(mContext, null, false, "正在复制", "正在复制所选餐品……").showDialog();
        new SetDishCopyCategoryAsyncTask(mOnSetDishCopyCategoryAsyncTaskListener, mealsAdapter.getSelectedMeal(), moveToCategoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The sort listener sets the pattern all the action listeners follow. Success swaps the dialog
     * for a menu-loading dialog whose cancel closes the screen, then fetches the menu again.
     * Failure ignores the message and offers a retry of sort. Sign-out sends the user to log in
     * again.
     */
    private OnSetDishSortAsyncTaskListener mOnSetDishSortAsyncTaskListener = new OnSetDishSortAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("餐品排序成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        sort();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "餐品排序失败", "餐品排序餐品失败（网络异常）", "重新排序", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
    /**
     * On delete failure the retry runs executeDelete again with the current selection. Success
     * reloads the menu, so the deleted dishes disappear.
     */
    private OnSetDishDeleteAsyncTaskListener mOnSetDishDeleteAsyncTaskListener = new OnSetDishDeleteAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("删除餐品成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeDelete();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "删除失败", "删除餐品失败（网络异常）", "重新删除", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
    /**
     * The move retry reuses moveToCategoryId, which holds the target last chosen in move or copy.
     */
    private OnSetDishUpdateCategoryAsyncTaskListener mOnSetDishUpdateCategoryAsyncTaskListener = new OnSetDishUpdateCategoryAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("移动餐品成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeMove();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "移动餐品失败", "移动餐品失败（网络异常）", "重新移动", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
    /**
     * The resume listener's retry always calls executeStop(false), whatever the selection now
     * holds.
     */
    private OnSetDishEnableAsyncTaskListener mOnSetDishEnableAsyncTaskListener = new OnSetDishEnableAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("复售餐品成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeStop(false);
                    }

                    @Override
                    public void cancel() {
                    }
                }, "复售餐品失败", "复售餐品失败（网络异常）", "重新复售", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
    /**
     * The stop listener's retry always calls executeStop(true).
     */
    private OnSetDishDisableAsyncTaskListener mOnSetDishDisableAsyncTaskListener = new OnSetDishDisableAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("停售餐品成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeStop(true);
                    }

                    @Override
                    public void cancel() {
                    }
                }, "停售餐品失败", "停售餐品失败（网络异常）", "重新停售", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };
    /**
     * The copy retry sends the current selection to the category now stored in moveToCategoryId.
     */
    private OnSetDishCopyCategoryAsyncTaskListener mOnSetDishCopyCategoryAsyncTaskListener = new OnSetDishCopyCategoryAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            showLoadingDialog("复制餐品成功，正在刷新餐牌中……", true);
            new GetMenuAsyncTask(mOnGetMenuAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (mContext != null) {
                new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() {
                        executeCopy();
                    }

                    @Override
                    public void cancel() {
                    }
                }, "复制餐品失败", "复制餐品失败（网络异常）", "重新复制", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

    /**
     * This is the single listener for every menu fetch, whether it is the first load, a
     * pull-to-refresh, a retry, or the reload after an action. Each outcome stops the refresh
     * spinner as well as closing the dialog.
     */
    private OnGetMenuAsyncTaskListener mOnGetMenuAsyncTaskListener = new OnGetMenuAsyncTaskListener() {

        @Override
        public void success() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);

            CalterexWaiterUtils.showToast("加载餐牌成功");
            // The edit list's position is read before showMenu, because setDragMeals replaces the
            // layout manager and the old position would be lost.
            lastMealsPosition = ((LinearLayoutManager) meals.getLayoutManager()).findFirstVisibleItemPosition();
            showMenu();
        }

        @Override
        public void fail(String message) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                // Here the task's own message is shown, and this activity is the listener, so
                // Cancel closes the screen and Retry calls loadMenu(true).
                new RetryDialog(mContext, MeFragmentMenu.this, "加载失败", message, "重新加载", "取消").show();
            }
        }

        @Override
        public void signOut() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);

            if (mContext != null) {
                CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }
    };

}
