package com.jalridor.apps.ddcompletereference;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * What the feat, class, item and deity search screens share, done the way
 * SearchMonsterSchermActivity does it: filter spinners whose "All" means no filter, the search
 * key of a name field, and the result list or the no-results dialog.
 */
public abstract class SearchSchermActivity extends android.support.v7.app.AppCompatActivity  {

    /*
     * Database used for querying
     */
    protected DndDatabase database = null;

    /**
     * Shows the layout under the title with the Up button, and opens the database.
     */
    protected void setup(int layout, String title) {
        setContentView(layout);
        setTitle(title);
        try {
            // Show the Up button in the action bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch(Exception e) {

        }
        database = new DndDatabase(this);
    }

    protected Spinner spinner(int id, String[] values) {
        Spinner spinner = (Spinner) findViewById(id);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        return spinner;
    }

    /**
     * The spinner's choice, with "All" as "" (no filter).
     */
    protected static String filter(Spinner spinner) {
        String choice = spinner.getSelectedItem().toString();
        return choice.equals("All") ? "" : choice;
    }

    /**
     * The keyboard's search action in the field clicks the button.
     */
    protected void searchOnKey(EditText field, final Button button) {
        field.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    button.callOnClick();
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Opens the list when the search found something, else the no-results dialog.
     */
    protected void showResults() {
        if(ContentIndex.entries.size() >0){
            showList();
        } else {
            database.showNoResultsDialog(this);
        }
    }

    protected void showList() {
        Intent i = new Intent();
        i.setClass(this, ItemListActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
