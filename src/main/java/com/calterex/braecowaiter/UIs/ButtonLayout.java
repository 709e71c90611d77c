/*
 * Builds a clickable compound view from an inflated layout that holds an image and a text, filled
 * from the android:text and image XML attributes. Both constructors store the context and run the
 * same init, which wires one click handler and then reads the attributes. A click is passed on, as
 * this view's id, to the hosting context when that context implements OnButtonClickListener.
 */
package com.calterex.braecowaiter.UIs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterex.braecowaiter.R;

public class ButtonLayout extends LinearLayout {

    private Context mContext;
    private ImageView buttonImage;
    private TextView buttonText;
    private OnButtonClickListener onButtonClickListener;

    public ButtonLayout(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public ButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The listener comes only from the context; if the context does not implement the
        // interface, clicks are consumed but reported to no one.
        if (mContext instanceof OnButtonClickListener) {
            onButtonClickListener = (OnButtonClickListener) mContext;
        }
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the image and text children here, so the findViewById
        // lookups below only succeed after this call.
        inflater.inflate(R.layout.ui_button_layout, this);
        setBackgroundResource(R.drawable.ripple);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) onButtonClickListener.onClick(getId());
            }
        });

        buttonImage = (ImageView) findViewById(R.id.button_image);
        buttonText = (TextView) findViewById(R.id.button_text);

        TypedArray a = null;
        if (attrs != null) {
            a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ButtonLayout);
        }
        CharSequence s = "";
        // -1 marks that no image attribute was given; in that case the layout's own image is left
        // unchanged.
        int resId = -1;
        if (a != null) {
            // index 0: text, index 1: image source
            s = a.getString(R.styleable.ButtonLayout_android_text);
            resId = a.getResourceId(R.styleable.ButtonLayout_image, -1);
            a.recycle();
        }
        if (resId != -1)
            buttonImage.setImageResource(resId);
        buttonText.setText(s);
    }

    public interface OnButtonClickListener {
        /**
         * when a button in ButtonLayout clicked
         * @param id Button ID
         */
        void onClick(int id);
    }

}
