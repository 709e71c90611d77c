/*
 * Lets the user pick properties from a list that is backed by the shared PropertySelector, and
 * filter that list through a search bar whose field and close icon slide in from off-screen. Taps
 * on the search row or the clear icon toggle the bar. Every text change passes the query to
 * PropertySelector and installs a fresh adapter, whose searching flag decides whether back clears
 * the search or leaves the screen. Leaving goes through end, which sets result 2 after a save or
 * result 3 when nothing changed, and asks first when PropertySelector reports changes.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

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
import com.calterex.braecowaiter.Model.PropertySelector;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.InterpolatorOutBack;
import com.calterex.braecowaiter.UIs.TitleLayout;

public class MeFragmentNormalProperty extends CalterexAppCompatActivity implements View.OnClickListener, TitleLayout.OnTitleActionListener {

    private View searchIcon;
    private EditText search;
    private View closeIcon;
    /**
     * Set while a show or hide slide runs; both methods ignore calls until the search field's
     * animator ends.
     */
    private boolean isSearchAnimating = false;
    /**
     * Becomes true at the start of showSearch and false at the start of hideSearch, so during a
     * slide it already holds the target state.
     */
    private boolean isSearchShown = false;
    /**
     * The start and end X pairs stay -1 until initPositionValues runs after the first layout pass;
     * showing slides each view from its start value to its end value, and hiding reverses the
     * pair.
     */
    private float searchIconStartX = -1;
    private float searchIconEndX = -1;
    private float searchStartX = -1;
    private float searchEndX = -1;
    private float closeIconStartX = -1;
    private float closeIconEndX = -1;
    private static final int SHOW_SEARCH_DURATION = 300;
    private TitleLayout titleLayout;
    private ListView listView;
    private MeFragmentNormalPropertyAdapter adapter;

    /**
     * Result code for a confirmed save; end uses 3 when leaving with nothing changed.
     */
    private static final int SELECT_PROPERTY = 2;

    private View searchText;
    private float searchTextStartX = -1;
    private float searchTextEndX = -1;

    /**
     * One-shot flag read by the text watcher: when true, the next adapter is built as not
     * searching, and the watcher resets it after every change.
     */
    private boolean cancelSearching = false;

    private View searchParentLayout;
    private View searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_normal_property);

        titleLayout = (TitleLayout) findView(R.id.title_layout);
        titleLayout.setOnTitleActionListener(this);

        searchParentLayout = findView(R.id.search_parent_layout);
        searchLayout = findView(R.id.search);
        searchLayout.setOnClickListener(this);
        searchIcon = findView(R.id.icon_search);
        search = (EditText) findView(R.id.edit_text);
        search.addTextChangedListener(ableToViewTextWatcher);
        closeIcon = findView(R.id.clear);
        closeIcon.setOnClickListener(this);
        searchText = findView(R.id.search_text);
        searchIcon.post(new Runnable() {
            @Override
            public void run() {
                initPositionValues();
            }
        });

        listView = (ListView) findView(R.id.list_view);
        adapter = new MeFragmentNormalPropertyAdapter(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.search:
                // The keyboard is requested on every tap of the search row, before the bar is
                // toggled.
                CalterexWaiterUtils.showKeyboard(search, this);

                // hideSearch does nothing while the field still holds text, so if a query is typed
                // the bar stays open here and the setText below only clears the query.
                if (isSearchShown) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Even an empty setText fires the watcher, which reruns the search and replaces
                // the adapter; it is searching only while the bar stays shown.
                cancelSearching = !isSearchShown;
                search.setText("");
                break;

            case R.id.clear:
                // Set before clearing so the watcher rebuilds the list as not searching; the text
                // must be empty before hideSearch runs, because it refuses to hide a non-empty
                // field.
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
        // While the current adapter was built in searching mode, back acts like the clear icon,
        // emptying the query and hiding the bar, instead of leaving; otherwise it goes through
        // end.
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
        if (listView != null) listView.smoothScrollToPosition(0);
    }

    @Override
    public void clickTitleEdit() {
        // Unlike end, this skips the change check and always returns SELECT_PROPERTY.
        CalterexWaiterUtils.hideKeyboard(search, MeFragmentNormalProperty.this);
        save();
    }

    /**
     * Runs from a post on the search icon so getX reads laid-out positions. The search field is
     * parked one screen width left of the origin and the close icon at screen width, so both start
     * off-screen; the hint text slides out to screen width while the icon moves to 7dp from the
     * left edge.
     */
    private void initPositionValues() {
        searchIconStartX = searchIcon.getX();
        searchIconEndX = CalterexWaiterUtils.dp2px(7);

        searchStartX = -CalterexWaiterUtils.getScreenWidth(mContext);
        searchEndX = search.getX();

        closeIconStartX = CalterexWaiterUtils.getScreenWidth(mContext);
        closeIconEndX = closeIcon.getX();

        searchTextStartX = searchText.getX();
        searchTextEndX = CalterexWaiterUtils.getScreenWidth(mContext);

        // Only the two views hidden at rest are moved now; the icon and the hint keep their layout
        // positions, which are their start values.
        search.setX(searchStartX);
        closeIcon.setX(closeIconStartX);
    }

    private TextWatcher ableToViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the programmatic setText(""): the query goes to
            // PropertySelector, then a new adapter replaces the old one so the list is rebuilt
            // from PropertySelector after the search call.
            PropertySelector.getInstance().search(search.getText().toString());
            adapter = new MeFragmentNormalPropertyAdapter(!cancelSearching);
            // Resetting here makes cancelSearching apply to one change only; the next typed
            // character builds a searching adapter again.
            cancelSearching = false;
            listView.setAdapter(adapter);
        }
    };

    /**
     * Asks only when PropertySelector reports a change: OK saves with result 2, and the other
     * choice finishes without setting a result. With no change the activity leaves with result 3.
     */
    private void end() {
        if(PropertySelector.getInstance().isChanged()) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存所选属性", "您已经对所选属性进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            setResult(3);
            finish();
        }
    }

    private void save() {
        setResult(SELECT_PROPERTY);
        finish();
    }

    private void showSearch() {
        if (isSearchAnimating || isSearchShown)
            return;

        // Flags are set before the slide so a second tap during the 300 ms is ignored; the
        // keyboard is shown once the slide is over.
        isSearchAnimating = true;
        isSearchShown = true;

        search.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(search, MeFragmentNormalProperty.this);
            }
        }, SHOW_SEARCH_DURATION);

        // All four views slide along X for the same duration; only the icon gets the
        // InterpolatorOutBack easing.
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x",
                searchIconStartX, searchIconEndX);
        iconAnimator.setDuration(SHOW_SEARCH_DURATION);
        iconAnimator.setInterpolator(new InterpolatorOutBack());
        iconAnimator.start();

        ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x",
                searchTextStartX, searchTextEndX);
        searchTextAnimator.setDuration(SHOW_SEARCH_DURATION);
        searchTextAnimator.start();

        ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x",
                closeIconStartX, closeIconEndX);
        iconCloseAnimator.setDuration(SHOW_SEARCH_DURATION);
        iconCloseAnimator.start();

        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x",
                searchStartX, searchEndX);
        searchAnimator.setDuration(SHOW_SEARCH_DURATION);
        // Only this animator clears isSearchAnimating; the others share its duration, so they end
        // together with it.
        searchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSearchAnimating = false;
            }
        });
        searchAnimator.start();
    }

    private void hideSearch() {
        // Besides the animation and visibility guards, hiding is refused while the field holds any
        // text, so a typed query keeps the bar open.
        if (isSearchAnimating || !isSearchShown || !"".equals(search.getText().toString()))
            return;

        isSearchAnimating = true;
        isSearchShown = false;

        // The keyboard is hidden after the same delay used by showSearch, once the slide-out is
        // done.
        search.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.hideKeyboard(search, MeFragmentNormalProperty.this);
            }
        }, SHOW_SEARCH_DURATION);

        // Each animator runs from the end value back to the start value, returning the views to
        // their rest positions.
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(searchIcon, "x",
                searchIconEndX, searchIconStartX);
        iconAnimator.setDuration(SHOW_SEARCH_DURATION);
        iconAnimator.setInterpolator(new InterpolatorOutBack());
        iconAnimator.start();

        ObjectAnimator searchTextAnimator = ObjectAnimator.ofFloat(searchText, "x",
                searchTextEndX, searchTextStartX);
        searchTextAnimator.setDuration(SHOW_SEARCH_DURATION);
        searchTextAnimator.start();

        ObjectAnimator iconCloseAnimator = ObjectAnimator.ofFloat(closeIcon, "x",
                closeIconEndX, closeIconStartX);
        iconCloseAnimator.setDuration(SHOW_SEARCH_DURATION);
        iconCloseAnimator.start();

        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(search, "x",
                searchEndX, searchStartX);
        searchAnimator.setDuration(SHOW_SEARCH_DURATION);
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
