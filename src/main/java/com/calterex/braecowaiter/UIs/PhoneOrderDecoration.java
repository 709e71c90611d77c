package com.calterex.braecowaiter.UIs;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the order cards of a list: the given gap around each card and above the first one.
 */
public class PhoneOrderDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public PhoneOrderDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
