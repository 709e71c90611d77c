/*
 * Shows the shop and user names and a list of settings screens. Each list row opens its screen's
 * activity. The rows are held as maps in the shared CalterexWaiterApplication.mSettingMenu. Each
 * map has a title shown by a SimpleAdapter and the Class to start on a click. The list is rebuilt
 * every time the view is created.
 */
package com.calterex.braecowaiter.Controllers.Me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.Controllers.Me.Category.MeFragmentCategory;
import com.calterex.braecowaiter.Controllers.Me.Combo.MeFragmentCombo;
import com.calterex.braecowaiter.Controllers.Me.Coupon.MeFragmentCoupon;
import com.calterex.braecowaiter.Controllers.Me.Menu.MeFragmentMenu;
import com.calterex.braecowaiter.Controllers.Me.Normal.MeFragmentNormal;
import com.calterex.braecowaiter.Controllers.Me.Property.MeFragmentProperty;
import com.calterex.braecowaiter.Controllers.Me.Sale.MeFragmentSale;
import com.calterex.braecowaiter.Controllers.Me.Set.MeFragmentSet;
import com.calterex.braecowaiter.Controllers.Me.Statistic.MeFragmentStatistic;
import com.calterex.braecowaiter.Controllers.Me.Vip.MeFragmentVipLadder;
import com.calterex.braecowaiter.Model.Waiter;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我: the shop's settings, one row per screen.
 */
public class MeFragment extends Fragment {

    /**
     * Map keys for a row. Only TITLE is bound to the layout. SCREEN is read back on click.
     */
    private static final String TITLE = "title";
    private static final String SCREEN = "screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ((TextView) view.findViewById(R.id.shop_name)).setText(Waiter.getInstance().getShopName());
        ((TextView) view.findViewById(R.id.user_name)).setText(Waiter.getInstance().getUserName());

        // A fresh list on every onCreateView keeps rows from piling up when the view is made
        // again. Any earlier list is replaced.
        CalterexWaiterApplication.mSettingMenu = new ArrayList<>();
        addRow("餐品管理", MeFragmentMenu.class);
        addRow("品类", MeFragmentCategory.class);
        addRow("单品", MeFragmentNormal.class);
        addRow("套餐", MeFragmentSet.class);
        addRow("子项", MeFragmentCombo.class);
        addRow("属性", MeFragmentProperty.class);
        addRow("统计", MeFragmentStatistic.class);
        addRow("会员等级", MeFragmentVipLadder.class);
        addRow("优惠券", MeFragmentCoupon.class);
        addRow("促销", MeFragmentSale.class);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The SimpleAdapter copies the TITLE value of each map into R.id.title in item_me_setting.
        listView.setAdapter(new SimpleAdapter(getContext(), CalterexWaiterApplication.mSettingMenu, R.layout.item_me_setting,
                new String[]{TITLE}, new int[]{R.id.title}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position indexes the same list the adapter shows. The row's Class is
                // started as an activity.
                startActivity(new Intent(getContext(), (Class<?>) CalterexWaiterApplication.mSettingMenu.get(position).get(SCREEN)));
            }
        });
        return view;
    }

    /**
     * Appends one map to the shared list. The order of the calls is the order of the rows.
     */
    private void addRow(String title, Class<?> screen) {
        Map<String, Object> row = new HashMap<>();
        row.put(TITLE, title);
        row.put(SCREEN, screen);
        CalterexWaiterApplication.mSettingMenu.add(row);
    }
}
