/*
 * Stand-in for the JellyToggleButton library (com.nightonke.jellytogglebutton), which no registry
 * here serves. Only the members the app calls.
 */
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class JellyToggleButton extends CompoundButton {

    private OnStateChangeListener onStateChangeListener;

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public void setCheckedImmediately(boolean checked, boolean callListener) {
    }

    public void toggle(boolean callListener) {
    }

    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }
}
