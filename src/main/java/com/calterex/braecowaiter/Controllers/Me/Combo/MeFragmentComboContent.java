/*
 * Runs the screen for editing the items a combo contains: a list of SubMenuManager categories with
 * a search bar that slides in and out. Typing in the search field filters through
 * SubMenuManager.search and rebuilds the list with a new category adapter. The slide animations
 * use start and end X positions measured once after the first layout, so showSearch and hideSearch
 * depend on initPositionValues having run. Leaving goes through save or end. Changes are written
 * back only when SubMenuManager reports them, and backing out with changes first asks in a dialog.
 */
package com.calterex.braecowaiter.Controllers.Me.Combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.SubMenuManager;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceDialog;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;

public class MeFragmentComboContent extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, View.OnClickListener {

    /**
     * Length in ms of every search-bar animation, also used as the delay before the keyboard is
     * shown or hidden.
     */
    private static final int SHOW_SEARCH_DURATION = 300;
    /**
     * isSearchAnimating blocks new show or hide calls while one runs; isSearchShown changes when
     * an animation starts, not when it ends.
     */
    private boolean isSearchAnimating = false;
    private boolean isSearchShown = false;
    private View searchParentLayout;
    private View searchLayout;
    private View searchText;
    private View searchIcon;
    private EditText search;
    private View closeIcon;
    /**
     * -1 means not yet measured; initPositionValues fills these and the other X fields once the
     * views have been laid out.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;
    private ListView listView;
    private MeFragmentComboCategoryAdapter adapter;
    private boolean cancelSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_combo_content);

        searchParentLayout = findView(R.id.search_parent_layout);
        searchLayout = findView(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findView(R.id.icon_search);
        search = (EditText) findView(R.id.edit_text);
        // textWatcher is a field initializer, so it already exists when onCreate registers it
        // here.
        search.addTextChangedListener(textWatcher);
        closeIcon = findView(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findView(R.id.search_text);
        // 这里需要获取view的位置，但是在onCreate这样的生命周期之后，所有的view都didn't show and did not have a size
        // 所以这里需要等等
        searchIcon.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        listView = (ListView) findView(R.id.list_view);
        adapter = new MeFragmentComboCategoryAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void clickTitleBack() {
        onBackPressed();
    }

    @Override
    public void doubleClickTitle() {
        listView.smoothScrollByOffset(0);
        listView.setSelection(0);
    }

    @Override
    public void clickTitleEdit() {
        // The title's edit action saves, which also closes the screen.
        save();
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title back button go through end, which decides
        // whether to ask about unsaved changes.
        end();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The keyboard is requested on every tap, including taps that hide the bar;
                // hideSearch closes it again after its delay.
                CalterexWaiterUtils.showKeyboard(search, this);
                if (isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Clearing after the toggle means hideSearch above only hides when the field was
                // already empty; setText also reaches textWatcher, so the search reruns with an
                // empty query.
                search.setText("");
                break;
            case R.id.clear:
                // Set true here, then reset to false in afterTextChanged when setText clears the
                // field.
                cancelSearching = true;
                // Clearing first lets hideSearch pass its empty-text check.
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;
        }
    }

    private void save() {
        // 有改变才需要提交
        if (SubMenuManager.getInstance().isChanged()) {
            // save(true) is skipped when nothing changed; the screen closes in both cases.
            SubMenuManager.getInstance().save(true);
        }
        finish();
    }

    private void end() {
        if (SubMenuManager.getInstance().isChanged()) {
            // With unsaved changes the dialog offers save, which saves then closes, or don't save,
            // which closes without saving.
            new TwoChoiceDialog(mContext,
                    new TwoChoiceDialog.OnTwoChoiceListener() {
                        @Override
                        public void ok() {
                            save();
                        }

                        @Override
                        public void cancel() {
                            finish();
                        }
                    },
                    "保存包含单品", "您已经对包含单品做了修改，是否保存？",
                    "保存", "不保存").show();
        } else {
            finish();
        }
    }

    private void initPositionValues() {
        // The icon slides from its laid-out X to 7dp, the field comes in from one screen width
        // past the left edge, the close icon from the right edge, and the search text moves out to
        // the right edge.
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7);
        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();
        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();
        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);

        // Parks the field and close icon off-screen so the bar starts hidden.
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    private void showSearch() {
        // Ignored while an animation runs or when the bar is already shown.
        if (!isSearchAnimating && !isSearchShown) {
            isSearchAnimating = true;
            // Marked shown up front, so a tap during the 300 ms goes to hideSearch, which returns
            // because isSearchAnimating is still true.
            isSearchShown = true;

            // 打开键盘
            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The keyboard opens once the field has slid into place.
                    CalterexWaiterUtils.showKeyboard(search, MeFragmentComboContent.this);
                }
            }, SHOW_SEARCH_DURATION);
            // All four animators run 300 ms in parallel; only the field's animator clears
            // isSearchAnimating, which relies on the durations being equal.
            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();
            ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();
            ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchStartX, searchEndX).setDuration(SHOW_SEARCH_DURATION);
            searchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isSearchAnimating = false;
                }
            });
            searchAnimator.start();
        }
    }

    private void hideSearch() {
        // Hides only when idle, shown and the field is empty, so typed text keeps the bar open.
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;

            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The keyboard closes after the bar has slid away.
                    CalterexWaiterUtils.hideKeyboard(search, MeFragmentComboContent.this);
                }
            }, SHOW_SEARCH_DURATION);
            // The same four animations in reverse, each from its end X back to its start X.
            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconEndX, searchIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();
            ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextEndX, searchTextStartX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconEndX, closeIconStartX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();
            ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x", searchEndX, searchStartX).setDuration(SHOW_SEARCH_DURATION);
            searchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isSearchAnimating = false;
                }
            });
            searchAnimator.start();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // 搜索菜式
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs the filter in SubMenuManager, then binds a new category adapter so every row
            // and nested list is rebuilt from the filtered state.
            SubMenuManager.getInstance().search(search.getText().toString());
            adapter = new MeFragmentComboCategoryAdapter();
            cancelSearching = false;
            listView.setAdapter(adapter);
        }
    };
}
