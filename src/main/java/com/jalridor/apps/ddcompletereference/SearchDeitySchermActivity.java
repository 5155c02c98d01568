/*
 * Builds the deity search screen. After setup opens the database, the type and alignment spinners
 * are filled from it. The search button passes the name, both filters and a full-text field to
 * searchDeities, and showResults then opens the list or the no-results dialog.
 */
package com.jalridor.apps.ddcompletereference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

public class SearchDeitySchermActivity extends SearchSchermActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup has to run first, because it creates the database that the spinners below read
        // their values from.
        setup(R.layout.deityscherm, "Search Deities");

        final EditText nameField = (EditText) findViewById(R.id.editName);
        final EditText textField = (EditText) findViewById(R.id.editFullText);
        final Spinner typespinner = spinner(R.id.SpinnerType, database.getDeityTypes());
        final Spinner alignmentspinner = spinner(R.id.SpinnerAllignment, database.getAlignmentFilters());

        final Button search = (Button) findViewById(R.id.btnSearch);
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                database.searchDeities(nameField.getText().toString(), filter(typespinner),
                        filter(alignmentspinner), textField.getText().toString());
                showResults();
            }

        });
        searchOnKey(nameField, search);

        //bookmark
        findViewById(R.id.btnBookmarks).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Loads the deities whose ids are stored under "Deitylijst" and opens the list
                // directly.
                database.loadByIdList(BookmarkStore.getBookmarks(SearchDeitySchermActivity.this,"Deitylijst",""),"deity","Deity");
                showList();
            }

        });
    }

}
