/*
 * Lists meal search hits as tappable rows, followed by one final row of popular-meal tags. Both
 * kinds of tap end in the listener's selected callback with a meal id. A hit passes its own id,
 * and a tag is mapped back to an id by matching its name against the heat list.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.braecowaiter.Model.MealInSearch;
import com.calterex.braecowaiter.Model.MealSearchHeat;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

public class MeFragmentMenuSearchAdapter extends BaseAdapter {

    private ArrayList<MealInSearch> result;
    private OnMealInSearchSelectedListener onMealInSearchSelectedListener;
    private ArrayList<String> names;
    private ArrayList<MealSearchHeat> mealSearchHeats;

    public MeFragmentMenuSearchAdapter(ArrayList<MealInSearch> result, ArrayList<MealSearchHeat> mealSearchHeats, OnMealInSearchSelectedListener onMealInSearchSelectedListener) {
        this.result = result;
        this.mealSearchHeats = mealSearchHeats;
        this.onMealInSearchSelectedListener = onMealInSearchSelectedListener;
        // Keeps at most the first six heat names. The counter is checked after each add, so a list
        // of ten gives six names and a list of three gives all three.
        names = new ArrayList<>();
        int i = 0;
        for (MealSearchHeat mealSearchHeat : mealSearchHeats) {
            names.add(mealSearchHeat.getName());
            if (++i == 6) {
                break;
            }
        }
    }

    @Override
    public int getCount() {
        // The extra row holds the tags, so an empty result still shows one row.
        return result.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Every row is inflated anew and the recycled view is ignored, since the two row layouts
        // differ and the adapter declares no view types.
        if (position == getCount() - 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_meal_last, null);
            TagGroup tags = (TagGroup) view.findViewById(R.id.tags);
            tags.setTags(names);
            tags.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String s) {
                    // Takes the first heat whose name equals the tapped tag, so duplicate names
                    // resolve to the earliest entry.
                    for (MealSearchHeat mealSearchHeat : mealSearchHeats) {
                        if (mealSearchHeat.getName().equals(s)) {
                            onMealInSearchSelectedListener.selected(mealSearchHeat.getId());
                            break;
                        }
                    }
                }
            });
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_meal, null);
            TextView textView = (TextView) view.findViewById(R.id.text_view);
            textView.setText(result.get(position).getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads result at click time using the captured position, from the list this
                    // adapter was built with.
                    onMealInSearchSelectedListener.selected(result.get(position).getId());
                }
            });
        }
        return view;
    }

    public interface OnMealInSearchSelectedListener {
        void selected(int id);
    }

}
