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

public class SearchClassSchermActivity extends android.support.v7.app.c  {

    /*
     * Database used for querying
     */
    private DndDatabase database = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classscherm);
        setTitle("Search Classes and Races");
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

        //Setup class type spinner.
        final Spinner typespinner = (Spinner) findViewById(R.id.SpinnerType);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, database.getClassTypes());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typespinner.setAdapter(dataAdapter);

        //Setup alignment spinner.
        final Spinner alignmentspinner = (Spinner) findViewById(R.id.SpinnerAllignment);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, database.getAlignmentFilters());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alignmentspinner.setAdapter(dataAdapter);

        final Button search = (Button) findViewById(R.id.btnSearch);

        /**
         * Search the database for classes. Load the resulting
         * itemslist, or let the database report that nothing was found.
         */
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String searchtype = typespinner.getSelectedItem().toString();
                String searchalignment = alignmentspinner.getSelectedItem().toString();

                //set spinner All = ""
                if(searchtype.equals("All"))
                    searchtype = "";
                if(searchalignment.equals("All"))
                    searchalignment = "";

                database.loadClasses(nameField.getText().toString(), searchtype, searchalignment);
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

        final EditText raceField = (EditText) this.findViewById(R.id.editRaceName);
        final Button races = (Button) findViewById(R.id.btnRaces);
        races.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                database.loadRaces(raceField.getText().toString());
                showResults();
            }

        });

        raceField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    races.callOnClick();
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
                //load the bookmarked classes, then the bookmarked races
                database.loadByIdList(BookmarkStore.getBookmarks(SearchClassSchermActivity.this,"Classlijst",""),"class","Class");
                database.loadByIds(BookmarkStore.getBookmarks(SearchClassSchermActivity.this,"Racelijst",""),"race","Race", true);

                Intent i = new Intent();
                i.setClass(SearchClassSchermActivity.this, ItemListActivity.class);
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
            i.setClass(SearchClassSchermActivity.this, ItemListActivity.class);
            startActivity(i);
        } else {
            database.showNoResultsDialog(SearchClassSchermActivity.this);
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
