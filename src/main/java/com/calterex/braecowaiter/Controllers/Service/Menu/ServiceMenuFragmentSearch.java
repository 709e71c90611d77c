/*
 * Each edit of the search text runs a fresh query on Menu and swaps in a new adapter that is built
 * from the results together with the heat list. The adapter reports a tapped meal id back through
 * selected(). That method looks up the meal's menu position and name, puts both into the result
 * and closes the screen.
 */
package com.calterex.braecowaiter.Controllers.Service.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Controllers.Me.Menu.MeFragmentMenuSearchAdapter;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInSearch;
import com.calterex.braecowaiter.Model.MealSearchHeat;
import com.calterex.braecowaiter.Model.MealSearchHeatManager;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

/**
 * Searches the meals on the ordering menu, with the most searched meals as tags. Picking a meal
 * raises its heat and returns its menu position and name.
 */
public class ServiceMenuFragmentSearch extends CalterexAppCompatActivity implements View.OnClickListener, MeFragmentMenuSearchAdapter.OnMealInSearchSelectedListener {

    private EditText editText;
    private ListView listView;
    private ArrayList<MealSearchHeat> mealSearchHeats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_menu_fragment_search);

        // The heat list is fetched once and shared by every adapter built afterwards.
        mealSearchHeats = MealSearchHeatManager.getInstance().getData();

        editText = (EditText) findView(R.id.edit_text);
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.clear).setOnClickListener(this);
        listView = (ListView) findView(R.id.list_view);
        // Starts with an empty result list until text is typed.
        listView.setAdapter(new MeFragmentMenuSearchAdapter(new ArrayList<MealInSearch>(), mealSearchHeats, this));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ArrayList<MealInSearch> result = Menu.getInstance().getVisibleMealInSearchResult(editText.getText().toString());
                // A new adapter per keystroke rather than an update of the old one.
                listView.setAdapter(new MeFragmentMenuSearchAdapter(result, mealSearchHeats, ServiceMenuFragmentSearch.this));
            }
        });

        // Posted through the EditText, the keyboard request runs on the UI thread 100 ms after
        // onCreate has returned.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, ServiceMenuFragmentSearch.this);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                // Clearing the text fires afterTextChanged, which rebuilds the list for an empty
                // query.
                editText.setText("");
                CalterexWaiterUtils.showKeyboard(editText, this);
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    public void selected(int id) {
        // The heat is raised before leaving, so later searches rank this meal by the updated
        // count.
        MealSearchHeatManager.getInstance().update(id);
        int position = Menu.getInstance().getPositionFromId(id);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // The name is read from the menu entry at the looked-up position, which is cast to Meal.
        intent.putExtra("name", ((Meal) Menu.getInstance().get(position)).getCName());
        // The extras carry the position and name back to the screen that started this one.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
