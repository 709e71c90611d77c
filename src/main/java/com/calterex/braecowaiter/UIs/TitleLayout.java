package com.calterex.braecowaiter.UIs;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.R;

/**
 * The title bar of a screen: back on the left, the title (a double tap on it is reported), and an
 * optional action text on the right. Title and action text come from the XML attributes or the
 * setters; a context that implements OnTitleActionListener hears the taps, as with ButtonLayout.
 * Without a listener, back closes the screen.
 */
public class TitleLayout extends FrameLayout {

    private TextView title;
    private TextView edit;
    private OnTitleActionListener onTitleActionListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof OnTitleActionListener) {
            onTitleActionListener = (OnTitleActionListener) context;
        }
        LayoutInflater.from(context).inflate(R.layout.ui_title_layout, this);
        title = (TextView) findViewById(R.id.title_text);
        edit = (TextView) findViewById(R.id.title_edit);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);
        title.setText(a.getString(R.styleable.TitleLayout_title));
        setEdit(a.getString(R.styleable.TitleLayout_edit));
        a.recycle();

        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleActionListener != null) {
                    onTitleActionListener.clickTitleBack();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleActionListener != null) onTitleActionListener.clickTitleEdit();
            }
        });
        title.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
            }

            @Override
            public void onDoubleClick(View v) {
                if (onTitleActionListener != null) onTitleActionListener.doubleClickTitle();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The action text; without one the action is hidden.
     */
    public void setEdit(String text) {
        edit.setText(text);
        edit.setVisibility(text == null || text.isEmpty() ? INVISIBLE : VISIBLE);
    }

    public void setOnTitleActionListener(OnTitleActionListener onTitleActionListener) {
        this.onTitleActionListener = onTitleActionListener;
    }

    public interface OnTitleActionListener {
        void clickTitleBack();

        void clickTitleEdit();

        void doubleClickTitle();
    }
}
