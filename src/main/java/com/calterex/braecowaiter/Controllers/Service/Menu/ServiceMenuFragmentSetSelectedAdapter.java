package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.braecowaiter.Model.MealInCart;

import java.util.ArrayList;

// PLACEHOLDER (to be written from its callers)
public class ServiceMenuFragmentSetSelectedAdapter extends BaseAdapter {
    public ServiceMenuFragmentSetSelectedAdapter(ArrayList<MealInCart> meals) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
