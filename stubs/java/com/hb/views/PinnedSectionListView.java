/*
 * Stand-in for the PinnedSectionListView library (com.hb.views), which no registry here serves:
 * a ListView whose adapter marks pinned section rows. Only the members the app calls.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initShadow(boolean visible) {
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
