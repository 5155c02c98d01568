package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class SearchItemSchermActivity extends android.support.v7.app.c  {

    /*
     * Database used for querying
     */
    private DndDatabase database = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemscherm);
        setTitle("Search Items and Equipment");
        try {
            // Show the Up button in the action bar.
            if (Build.VERSION.SDK_INT >= 11) {
                final android.support.v7.app.a actionBar = this.g();
                actionBar.d(true);
                actionBar.c(true);
            }
        } catch(Exception e) {

        }

        //setup database
        database = new DndDatabase(this);

        final EditText nameField = (EditText) this.findViewById(R.id.editName);

        //Setup item category spinner.
        final Spinner categoryspinner = (Spinner) findViewById(R.id.SpinnerCategory);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, database.getItemCategories());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryspinner.setAdapter(dataAdapter);

        //Setup item subcategory spinner.
        final Spinner subcategoryspinner = (Spinner) findViewById(R.id.SpinnerSubcategory);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, database.getItemSubcategories());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subcategoryspinner.setAdapter(dataAdapter);

        //Setup equipment category spinner. getEquipmentCategories has no "All" entry, so it is
        //put in front here.
        String[] categories = database.getEquipmentCategories();
        String[] equipmentcategories = new String[categories.length + 1];
        equipmentcategories[0] = "All";
        System.arraycopy(categories, 0, equipmentcategories, 1, categories.length);
        final Spinner equipmentspinner = (Spinner) findViewById(R.id.SpinnerEquipCategory);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, equipmentcategories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equipmentspinner.setAdapter(dataAdapter);

        final Button search = (Button) findViewById(R.id.btnSearch);

        /**
         * Search the database for items. Load the resulting
         * itemslist, or let the database report that nothing was found.
         */
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String searchcategory = categoryspinner.getSelectedItem().toString();
                String searchsubcategory = subcategoryspinner.getSelectedItem().toString();

                //set spinner All = ""
                if(searchcategory.equals("All"))
                    searchcategory = "";
                if(searchsubcategory.equals("All"))
                    searchsubcategory = "";

                database.loadItems(nameField.getText().toString(), searchcategory, searchsubcategory);
                showResults();
            }

        });

        //setup the action for the search key in the editName
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search.callOnClick();
                    return true;
                }
                return false;
            }

        });

        final EditText equipmentField = (EditText) this.findViewById(R.id.editEquipName);
        final Button equipment = (Button) findViewById(R.id.btnEquipment);
        equipment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String searchcategory = equipmentspinner.getSelectedItem().toString();
                if(searchcategory.equals("All"))
                    searchcategory = "";
                database.loadEquipment(equipmentField.getText().toString(), searchcategory, "");
                showResults();
            }

        });

        equipmentField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    equipment.callOnClick();
                    return true;
                }
                return false;
            }

        });

        //bookmark
        Button bookmarks = (Button) findViewById(R.id.btnBookmarks);
        bookmarks.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                //load the bookmarked items, then the bookmarked equipment
                database.loadByIdList(BookmarkStore.getBookmarks(SearchItemSchermActivity.this,"Itemlijst",""),"item","Item");
                database.loadByIds(BookmarkStore.getBookmarks(SearchItemSchermActivity.this,"Equipmentlijst",""),"equipment","Equipment", true);

                Intent i = new Intent();
                i.setClass(SearchItemSchermActivity.this, ItemListActivity.class);
                startActivity(i);
            }

        });

    }

    /**
     * Opens the list when the search found something, else the no-results dialog.
     */
    private void showResults() {
        if(ContentIndex.entries.size() >0){
            Intent i = new Intent();
            i.setClass(SearchItemSchermActivity.this, ItemListActivity.class);
            startActivity(i);
        } else {
            database.showNoResultsDialog(SearchItemSchermActivity.this);
        }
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
