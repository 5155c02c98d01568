/*
 * Builds the feat search screen. setup opens the database and the type spinner is filled from it.
 * A search by name and type through loadFeats leads to the list or the no-results dialog, while
 * the bookmarks button lists the saved feats.
 */
package com.jalridor.apps.ddcompletereference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

public class SearchFeatSchermActivity extends SearchSchermActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before spinner, because database stays null until setup creates it.
        setup(R.layout.featscherm, "Search Feats");

        final EditText nameField = (EditText) findViewById(R.id.editName);
        final Spinner typespinner = spinner(R.id.SpinnerType, database.getFeatTypes());

        final Button search = (Button) findViewById(R.id.btnSearch);
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                database.loadFeats(nameField.getText().toString(), filter(typespinner));
                showResults();
            }

        });
        // Pressing search on the keyboard in the name field clicks the button, so both run the
        // same query.
        searchOnKey(nameField, search);

        //bookmark
        findViewById(R.id.btnBookmarks).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                database.loadByIdList(BookmarkStore.getBookmarks(SearchFeatSchermActivity.this,"Featlijst",""),"feat","Feat");
                showList();
            }

        });
    }

}
