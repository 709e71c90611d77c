package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hb.views.PinnedSectionListView;

// PLACEHOLDER (to be written from its callers)
public class MenuAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    public MenuAdapter(OnMealListener listener) {
    }

    public boolean isItemViewTypePinned(int viewType) { return viewType == 1; }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }

    public interface OnMealListener {
        void onMealNumChange(boolean setNum);

        void onBallShoot(View v, int[] startLocation);
    }
}
