/*
 * Lists categories through SelectCategoryAdapter, shows the chosen name in a summary line, and
 * returns it when OK is pressed. The adapter's callback stores the index, updates the summary,
 * enables OK and asks the adapter to redraw, so only one box stays ticked. OK starts disabled and
 * is enabled only by a row click. Because of that, selected is -1 or a valid category index
 * whenever OK fires. The preset categoryId only sets the first check mark. Close dismisses without
 * calling the listener.
 */
package com.calterex.braecowaiter.UIs.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SelectCategoryDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnCategorySelectedListener onCategorySelectedListener;
    private MaterialIconView close;
    private TextView ok;

    private ArrayList<Category> categories;
    private SelectCategoryAdapter adapter;
    private ListView listView;

    /**
     * -2 until a row is clicked, -1 for the "all" row, otherwise an index into categories.
     */
    private int selected = -2;

    private String title;

    private TextView content;

    private String prefix;

    private String okText;

    private boolean showAll = false;

    private int categoryId = -1;

    public SelectCategoryDialog(Context context, OnCategorySelectedListener onCategorySelectedListener, ArrayList<Category> categories, String title, String prefix, String okText, boolean showAll, int categoryId) {
        super(context, R.style.Theme_CustomDialog);
        this.context = context;
        this.onCategorySelectedListener = onCategorySelectedListener;
        this.categories = categories;
        this.title = title;
        this.prefix = prefix;
        this.okText = okText;
        this.showAll = showAll;
        this.categoryId = categoryId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_category);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 80% of the screen height and 90% of its width; for example, 1920×1080 gives 1536×972 px.
        lp.height = (int) (CalterexWaiterUtils.getScreenHeight(context) * 0.8f);
        lp.width = (int) (CalterexWaiterUtils.getScreenWidth(context) * 0.9f);
        getWindow().setAttributes(lp);

        close = (MaterialIconView) findViewById(R.id.close);
        close.setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(title);

        listView = (ListView) findViewById(R.id.categories);
        // The callback uses content and ok, which are assigned further down. This works because
        // the callback only runs on a click, after onCreate has finished.
        adapter = new SelectCategoryAdapter(new SelectCategoryAdapter.OnItemSelectedListener() {
            @Override
            public void selected(int index) {
                selected = index;
                if (index == -1)
                    content.setText("所有品类");
                else
                    content.setText(prefix + categories.get(index).getName());
                // A disabled view gets no clicks, so OK cannot fire before a row has been chosen.
                ok.setEnabled(true);
                // Redraws every row so that the previously checked one clears.
                adapter.notifyDataSetChanged();
            }
        }, categories, showAll, categoryId);
        listView.setAdapter(adapter);

        content = (TextView) findViewById(R.id.content);
        content.setSelected(true);
        // Before any click the summary shows only the prefix, even when a preset category is
        // ticked.
        content.setText(prefix);

        ok = (TextView) findViewById(R.id.ok);
        ok.setText(okText);
        ok.setOnClickListener(this);
        ok.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.ok:
                // The "all" row is reported with id -1 and its fixed label, not as a category
                // entry.
                if (selected == -1) {
                    onCategorySelectedListener.selected("所有品类", -1);
                }
                else {
                    onCategorySelectedListener.selected(categories.get(selected).getName(),
                            categories.get(selected).getId());
                }
                dismiss();
                break;
        }
    }

    public interface OnCategorySelectedListener {
        void selected(String text, int id);
    }
}
