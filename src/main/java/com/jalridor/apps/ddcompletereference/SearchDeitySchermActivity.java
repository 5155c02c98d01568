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

public class SearchDeitySchermActivity extends android.support.v7.app.c  {

    /*
     * Database used for querying
     */
    private DndDatabase database = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deityscherm);
        setTitle("Search Deities");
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

        final EditText textField = (EditText) this.findViewById(R.id.editFullText);

        //Setup deity type spinner.
        final Spinner typespinner = (Spinner) findViewById(R.id.SpinnerType);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, database.getDeityTypes());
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
         * Search the database for deities. Load the resulting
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

                database.searchDeities(nameField.getText().toString(), searchtype, searchalignment,
                        textField.getText().toString());
                //if there are results then load next screen
                if(ContentIndex.entries.size() >0){
                    Intent i = new Intent();
                    i.setClass(SearchDeitySchermActivity.this, ItemListActivity.class);
                    startActivity(i);
                } else {
                    database.showNoResultsDialog(SearchDeitySchermActivity.this);
                }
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

        //bookmark
        Button bookmarks = (Button) findViewById(R.id.btnBookmarks);
        bookmarks.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                //load the bookmarked deities
                String sqlWhereInFromBookmarks = BookmarkStore.getBookmarks(SearchDeitySchermActivity.this,"Deitylijst","");
                database.loadByIdList(sqlWhereInFromBookmarks,"deity","Deity");

                Intent i = new Intent();
                i.setClass(SearchDeitySchermActivity.this, ItemListActivity.class);
                startActivity(i);
            }

        });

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
