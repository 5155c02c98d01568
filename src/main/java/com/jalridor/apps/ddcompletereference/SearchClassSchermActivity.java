/*
 * Builds the search screen for classes and races. setup opens the layout and the database, the
 * spinners are filled from that database, and each button loads matching rows into ContentIndex
 * before showResults or showList opens ItemListActivity. The class search filters by name, type
 * and alignment, and the race search by name only.
 */
package com.jalridor.apps.ddcompletereference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

/**
 * Classes, and races, which have no search screen of their own.
 */
public class SearchClassSchermActivity extends SearchSchermActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before the spinners, because it creates database, which is still null
        // until then and supplies the spinner values.
        setup(R.layout.classscherm, "Search Classes and Races");

        final EditText nameField = (EditText) findViewById(R.id.editName);
        final Spinner typespinner = spinner(R.id.SpinnerType, database.getClassTypes());
        final Spinner alignmentspinner = spinner(R.id.SpinnerAllignment, database.getAlignmentFilters());

        final Button search = (Button) findViewById(R.id.btnSearch);
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // filter turns a spinner left at "All" into "", so only the fields the user set
                // narrow the search.
                database.loadClasses(nameField.getText().toString(), filter(typespinner), filter(alignmentspinner));
                showResults();
            }

        });
        searchOnKey(nameField, search);

        final EditText raceField = (EditText) findViewById(R.id.editRaceName);
        final Button races = (Button) findViewById(R.id.btnRaces);
        races.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                database.loadRaces(raceField.getText().toString());
                showResults();
            }

        });
        searchOnKey(raceField, races);

        //bookmark: the bookmarked classes, then the bookmarked races
        findViewById(R.id.btnBookmarks).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Both calls fill the result list before showList opens it. The ids come from the
                // comma-separated "Classlijst" and "Racelijst" preferences.
                database.loadByIdList(BookmarkStore.getBookmarks(SearchClassSchermActivity.this,"Classlijst",""),"class","Class");
                database.loadByIds(BookmarkStore.getBookmarks(SearchClassSchermActivity.this,"Racelijst",""),"race","Race", true);
                showList();
            }

        });
    }

}
