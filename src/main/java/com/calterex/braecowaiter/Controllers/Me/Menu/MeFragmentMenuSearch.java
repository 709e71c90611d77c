/*
 * Lets the user search meals by name and pick one, then finishes with the chosen meal's list
 * position and name in the result intent. Each edit to the text field runs a fresh MenuEditor
 * search over the whole text and installs a new adapter for the hits. The popular-meal list is
 * read once from MealSearchHeatManager at creation and shared with every adapter. A pick from
 * either the hits or the popular tags bumps that meal's heat before the screen finishes.
 */
package com.calterex.braecowaiter.Controllers.Me.Menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.MealInSearch;
import com.calterex.braecowaiter.Model.MealSearchHeat;
import com.calterex.braecowaiter.Model.MealSearchHeatManager;
import com.calterex.braecowaiter.Model.MenuEditor;
import com.calterex.braecowaiter.R;

import java.util.ArrayList;

public class MeFragmentMenuSearch extends CalterexAppCompatActivity implements View.OnClickListener, MeFragmentMenuSearchAdapter.OnMealInSearchSelectedListener {

    private EditText editText;
    private View cancel;
    private View clear;
    private ListView listView;
    /**
     * Starts empty, so before any typing the list shows only the popular-meal tag row.
     */
    private ArrayList<MealInSearch> result = new ArrayList<>();
    private MeFragmentMenuSearchAdapter adapter;
    private ArrayList<MealSearchHeat> mealSearchHeats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_menu_fragment_search);

        mealSearchHeats = MealSearchHeatManager.getInstance().getData();

        editText = (EditText) findView(R.id.edit_text);
        cancel = findView(R.id.cancel);
        cancel.setOnClickListener(this);
        clear = findView(R.id.clear);
        clear.setOnClickListener(this);
        listView = (ListView) findView(R.id.list_view);
        adapter = new MeFragmentMenuSearchAdapter(result, mealSearchHeats, this);
        listView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Builds a new adapter instead of updating the old one, since the search returns a
                // new list rather than filling result in place.
                result = MenuEditor.getInstance().getAllMealInSearchResult(editText.getText().toString());
                adapter = new MeFragmentMenuSearchAdapter(result, mealSearchHeats, MeFragmentMenuSearch.this);
                listView.setAdapter(adapter);
            }
        });

        // The keyboard request is posted to the field with a 100 ms delay instead of being made
        // during onCreate.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalterexWaiterUtils.showKeyboard(editText, MeFragmentMenuSearch.this);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                // Setting empty text fires afterTextChanged, which runs the search again with an
                // empty query.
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
        MealSearchHeatManager.getInstance().update(id);
        Intent intent = new Intent();
        // Maps the meal id to its row in MenuEditor. The name lookup below casts that row to Meal,
        // so the id must belong to a meal row.
        int position = MenuEditor.getInstance().getPositionFromId(id);
        intent.putExtra("position", position);
        intent.putExtra("name", ((Meal) MenuEditor.getInstance().get(position)).getCName());
        // The caller gets position and name under the result code RESULT_CANCELED, so it must read
        // the extras for that code.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
