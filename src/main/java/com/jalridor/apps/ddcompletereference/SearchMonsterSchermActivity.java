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
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class SearchMonsterSchermActivity extends android.support.v7.app.AppCompatActivity  {

	/*
	* Database used for querying
	*/
	private DndDatabase database = null;
	private EditText nameField;

    /**
     * Lint's API-level check is off for this whole method, so calls newer than the minimum SDK are
     * not flagged anywhere in it.
     */
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monsterscherm);
        setTitle("Search Monsters");
        try {
            // Show the Up button in the action bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch(Exception e) {

        }

        //setup database
		database = new DndDatabase(this);
		
		//setup views

        nameField = (EditText) this.findViewById(R.id.editName);

            //Setup environment spinner.
            final String[] environments;
            // Each filter spinner needs at least one entry. With an empty array getSelectedItem()
            // returns null, and the search click then throws on toString().
            environments = database.getEnvironments();
            //setup spinner for environment
            final Spinner encounterArea = (Spinner) findViewById(R.id.spinnerEncounterArea);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, environments);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            encounterArea.setAdapter(dataAdapter);

            //Setup monster type spinner.
            final String[] monstertypes;
            monstertypes = database.getMonsterTypes();
            final Spinner typespinner = (Spinner) findViewById(R.id.SpinnerType);
            // Every spinner gets its own new adapter. Only the dataAdapter variable is reused.
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, monstertypes);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typespinner.setAdapter(dataAdapter);

            //Setup challenge rating spinner.
            final String[] challenges = database.getMonsterChallengeRatings();
            final Spinner challengespinner = (Spinner) findViewById(R.id.SpinnerChallenge);

            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, challenges);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            challengespinner.setAdapter(dataAdapter);

            //Setup alignment spinner.
            final String[] alignments = database.getAlignmentFilters();
            final Spinner alignmentspinner = (Spinner) findViewById(R.id.SpinnerAllignment);

            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, alignments);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            alignmentspinner.setAdapter(dataAdapter);

            //setup the sort checkbox
            final CheckedTextView sortCheck = (CheckedTextView)findViewById(R.id.checkedSortCR);
            // CheckedTextView does not change its checked state when clicked, so this listener
            // toggles it. The search reads the state through isChecked().
            sortCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckedTextView checked = (CheckedTextView) view;
                    checked.toggle();
                }
            });




            final Button search = (Button) findViewById(R.id.btnSearch);


        /**
         * Search the database for monsters. Load the resulting
         * itemslist, or let the database report that nothing was found.
         */
		search.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {
				//needed text in itemlist view
				String searchstr = nameField.getText().toString();
				
				
				//needed from spinners
				String searchenvironment = encounterArea.getSelectedItem().toString();
                String searchtype = typespinner.getSelectedItem().toString();
                String searchchallenge = challengespinner.getSelectedItem().toString();
                String searchalignment = alignmentspinner.getSelectedItem().toString();

                //set spinner All = ""
				if(searchenvironment.equals("All"))
					searchenvironment = "";
				
				// Only the exact, case-sensitive label "All" is replaced, and the database then
				// gets an empty string for that filter. Any other label is passed through
				// unchanged.
				if(searchtype.equals("All"))
					searchtype = "";
                if(searchchallenge.equals("All"))
                    searchchallenge = "";
                if(searchalignment.equals("All"))
                    searchalignment = "";

				//get the sort boolean
				Boolean sortbycr = sortCheck.isChecked();

               // The result count is read from the shared ContentIndex.entries, so this search must
               // run before the size check. The item list opens only when at least one item is
               // there.
               database.searchMonsters(searchstr,searchenvironment,searchtype,searchchallenge, searchalignment, sortbycr);
				//if there are results then load next screen
				if(ContentIndex.entries.size() >0){
					//load next screen
					Intent i = new Intent();
					i.setClass(SearchMonsterSchermActivity.this, ItemListActivity.class);
					startActivity(i);
				} else {
					// With zero results this screen stays open and the database reports the empty
					// search.
					database.showNoResultsDialog(SearchMonsterSchermActivity.this);
				}
			}
			
		});

        //setup the action for the search key in the editName
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search action triggers the search button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Runs the search button's listener directly, so both paths search the same
                    // way. Returning true consumes the search action. Other editor actions return
                    // false and keep their default handling.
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
                //load the bookmarked monsters
                String sqlWhereInFromBookmarks = BookmarkStore.getBookmarks(SearchMonsterSchermActivity.this,"Monsterlijst","");
                database.loadByIdList(sqlWhereInFromBookmarks,"monster","Monster");

                //load next activity
                Intent i = new Intent();
                // Unlike the search, this opens the list whatever the bookmark load leaves in
                // ContentIndex.entries, including when it is empty.
                i.setClass(SearchMonsterSchermActivity.this, ItemListActivity.class);
                startActivity(i);

            }

        });

		

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated. Returning true keeps the options menu enabled, so the Up/Home item
        // still reaches onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home closes this screen and returns to whatever is below it on the back
                // stack.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
