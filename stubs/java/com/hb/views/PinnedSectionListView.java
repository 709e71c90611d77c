/*
 * Stand-in for the PinnedSectionListView library (com.hb.views), which no registry here serves:
 * a ListView that keeps the section row of the current position pinned at its top, pushed up by
 * the next section as it arrives. The app's scroll listener still hears every scroll event. Only
 * the members the app calls.
 */
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    private OnScrollListener appListener;
    private View pinned;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (appListener != null) appListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (appListener != null) appListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    /**
     * The stand-in draws no shadow under the pinned row.
     */
    public void initShadow(boolean visible) {
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        appListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) getAdapter().unregisterDataSetObserver(observer);
        if (adapter != null) adapter.registerDataSetObserver(observer);
        pinned = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visible) {
        ListAdapter adapter = getAdapter();
        int section = first;
        while (adapter != null && section >= 0 && section < adapter.getCount() && !isPinned(adapter, section)) {
            section--;
        }
        if (adapter == null || section < 0 || section >= adapter.getCount() || getChildCount() == 0) {
            pinned = null;
            pinnedPosition = -1;
            return;
        }
        if (section != pinnedPosition) {
            // Recycled only between rows of the same view type, as a ListView does.
            boolean reuse = pinned != null && pinnedPosition >= 0 && pinnedPosition < adapter.getCount()
                    && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(section);
            pinned = adapter.getView(section, reuse ? pinned : null, this);
            if (pinned.getLayoutParams() == null) {
                pinned.setLayoutParams(generateDefaultLayoutParams());
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section row pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        for (int i = first + 1; i < first + visible && i < adapter.getCount(); i++) {
            if (isPinned(adapter, i)) {
                View next = getChildAt(i - first);
                if (next != null && next.getTop() < pinned.getHeight()) {
                    pinnedOffset = next.getTop() - pinned.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    /**
     * Only the pinned row is drawn here. The library sends a tap on the pinned row to the list's
     * item click listener, but this stub does not override touch handling, so that touch goes to
     * whatever row lies underneath.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinned != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
            pinned.draw(canvas);
            canvas.restore();
        }
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
