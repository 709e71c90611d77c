/*
 * Screen for choosing combo sub-items. It shows a list built by MeFragmentSetComboAdapter over the
 * ComboSelector singleton, with a search bar that slides in. Every text change runs
 * ComboSelector's search and replaces the adapter with a new one in searching mode, unless
 * cancelSearching was set just before. The animation positions are captured once after layout, and
 * showSearch and hideSearch move four views between them, guarded by isSearchAnimating. Leaving
 * goes through end(), which asks whether to save when ComboSelector reports changes.
 */
package com.calterex.braecowaiter.Controllers.Me.Set;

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
import com.calterex.braecowaiter.Model.ComboSelector;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;

public class MeFragmentSetCombo extends CalterexAppCompatActivity implements View.OnClickListener, TitleLayout.OnTitleActionListener {

    private MeFragmentSetComboAdapter adapter;

    /**
     * Result code set by save. An exit with no changes uses 3, and choosing not to save in the
     * dialog sets no code.
     */
    private static final int SELECT_PROPERTY = 2;

    // landing page
    private TitleLayout titleLayout;
    private ListView listView;

    // search view
    private static final int SHOW_SEARCH_DURATION = 300;
    /**
     * True while a show or hide runs; both methods ignore calls until the search field's animator
     * ends.
     */
    private boolean isSearchAnimating = false;
    private boolean isSearchShown = false;
    /**
     * Stays -1 until initPositionValues runs after the first layout.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;
    private EditText search;
    private View searchLayout;
    private View searchParentLayout;
    private View searchIcon;
    private View closeIcon;
    private View searchText;
    // set when the search is cleared, so the rebuilt adapter leaves searching mode
    private boolean cancelSearching = false;
    /**
     * Runs on every text change, including setText("") from onClick. It filters ComboSelector with
     * the current text and rebuilds the adapter. It then resets cancelSearching, so a set flag
     * affects only this one rebuild.
     */
    private TextWatcher ableToViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ComboSelector.getInstance().search(search.getText().toString());
            adapter = new MeFragmentSetComboAdapter(MeFragmentSetCombo.this, !cancelSearching);
            cancelSearching = false;
            listView.setAdapter(adapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_set_combo);

        // save + cancel
        titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);

        // for search
        searchParentLayout = findView(R.id.search_parent_layout);
        searchLayout = findView(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findView(R.id.icon_search);
        search = (EditText) findView(R.id.edit_text);
        search.addTextChangedListener(ableToViewTextWatcher);
        closeIcon = findView(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findView(R.id.search_text);
        // Posted so the x positions are read after the views are laid out, not before.
        searchIcon.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        // listview
        listView = (ListView) findView(R.id.list_view);
        // The first adapter starts outside searching mode.
        adapter = new MeFragmentSetComboAdapter(this, false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                CalterexWaiterUtils.showKeyboard(search, this);
                // hideSearch does nothing while the field holds text. In that case the bar stays
                // shown, and the clear below fires the watcher in searching mode.
                if (isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Clearing the text fires the watcher, so the new adapter is in searching mode
                // even with empty text while the bar stays shown.
                cancelSearching = !isSearchShown;
                search.setText("");
                break;
            case R.id.clear:
                // Must be set before clearing, so the rebuild triggered by the watcher leaves
                // searching mode. hideSearch then sees the empty text it needs.
                cancelSearching = true;
                search.setText("");
                if (isSearchShown) {
                    hideSearch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void clickTitleBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While the adapter is searching, back acts like tapping clear, closing the search instead
        // of the screen.
        if (adapter != null) {
            if (adapter.isSearching()) {
                onClick(findView(R.id.clear));
            } else {
                end();
            }
        } else {
            end();
        }
    }

    @Override
    public void doubleClickTitle() {
        if (listView != null)
            listView.smoothScrollToPosition(0);
    }

    @Override
    public void clickTitleEdit() {
        // Saving here skips the change check in end().
        CalterexWaiterUtils.hideKeyboard(search, this);
        save();
    }

    /**
     * Records where each view starts and ends. The icon moves to 7dp, the field slides in from one
     * screen width to the left, the close icon from one screen width to the right, and the hint
     * text leaves to the right. Example: on a 1080px-wide screen the field starts at -1080 and the
     * close icon at 1080. Both are then placed at those starting points so they begin hidden.
     */
    private void initPositionValues() {
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7);
        searchStartX = - CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();
        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();
        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    private void end() {
        // The dialog's ok saves with result code 2; its cancel finishes without setting any result
        // code.
        if (ComboSelector.getInstance().isChanged()) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存所选子项","您已经对所选子项进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            // Code 3 reports leaving without changes.
            setResult(3);
            finish();
        }
    }

    private void save() {
        setResult(SELECT_PROPERTY);
        finish();
    }

    private void showSearch() {
        // Ignored during an animation or when the bar is already shown. The keyboard request waits
        // SHOW_SEARCH_DURATION so it lands as the slide ends.
        if (!isSearchAnimating && !isSearchShown) {
            isSearchAnimating = true;
            isSearchShown = true;
            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalterexWaiterUtils.showKeyboard(search, MeFragmentSetCombo.this);
                }
            }, SHOW_SEARCH_DURATION);

            ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x", searchIconStartX, searchIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconAnimator.setInterpolator(new InterpolatorOutBack());
            iconAnimator.start();
            ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x", searchTextStartX, searchTextEndX).setDuration(SHOW_SEARCH_DURATION);
            searchTextAnimator.start();
            ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x", closeIconStartX, closeIconEndX).setDuration(SHOW_SEARCH_DURATION);
            iconCloseAnimator.start();
            // All four animators run for the same duration, and only this one's end clears
            // isSearchAnimating.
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
        // Only hides when no animation is running, the bar is shown, and the field is empty;
        // otherwise isSearchShown stays true.
        if (!isSearchAnimating && isSearchShown && "".equals(search.getText().toString())) {
            isSearchAnimating = true;
            isSearchShown = false;
            search.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalterexWaiterUtils.hideKeyboard(search, MeFragmentSetCombo.this);
                }
            }, SHOW_SEARCH_DURATION);

            // The same four animations as showSearch, with start and end swapped.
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

}
