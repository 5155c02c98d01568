package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

public class SearchSpellSchermActivity extends android.support.v7.app.AppCompatActivity  {

	/*
	* Database used for querying
	*/
	private DndDatabase database = null;

    /**
     * Lint's API-level check is off for this whole method, so calls newer than the minimum SDK are
     * not flagged anywhere in it.
     */
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spellscherm);
        setTitle("Search Spells");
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

        final EditText nameField = (EditText) this.findViewById(R.id.editName);

            //Setup school spinner.
            final String[] schools;
            // All spinners here, spell and power alike, need at least one entry. With an empty
            // array getSelectedItem() returns null and the matching click throws on toString().
            schools = database.getSpellSchools();
            //setup spinner for school
            final Spinner school = (Spinner) findViewById(R.id.spinnerSchool);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, schools);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            school.setAdapter(dataAdapter);

            //setup subchool spinner
            final String[] subschools;
            subschools = database.getSpellSubschools();
            final Spinner subschoolspinner = (Spinner) findViewById(R.id.SpinnerSubschool);
            // Every spinner gets its own new adapter. Only the dataAdapter variable is reused.
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, subschools);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subschoolspinner.setAdapter(dataAdapter);

            //Setup class spinner.
            final String[] classes;
            classes = database.getLocalizedClassNames();

            final Spinner classespinner = (Spinner) findViewById(R.id.SpinnerLevel);
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, classes);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            classespinner.setAdapter(dataAdapter);

            final String[] levels;
            levels = database.getLevelFilters();

            final Spinner levelspinner = (Spinner) findViewById(R.id.SpinnerLevelNumber);
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, levels);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            levelspinner.setAdapter(dataAdapter);

            //setup the sort checkbox
            final CheckedTextView sortCheck = (CheckedTextView)findViewById(R.id.checkedSortLevel);
            // CheckedTextView does not change its checked state when clicked, so this listener
            // toggles it. The search reads the state through isChecked().
            sortCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckedTextView checked = (CheckedTextView) view;
                    checked.toggle();
                }
            });

        final Button spellsbtn = (Button) findViewById(R.id.btnSpells);

        /**
         * Search the database for spells. Load the resulting
         * itemslist, or let the database report that nothing was found.
         */
		spellsbtn.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {
				//needed text in itemlist view
				String searchstr = nameField.getText().toString();

				
				//needed from spinners
				String searchschool = school.getSelectedItem().toString();
				String searchsubschool = subschoolspinner.getSelectedItem().toString();
				String searchlevel = classespinner.getSelectedItem().toString();
				String searchlevellvl = levelspinner.getSelectedItem().toString();
				

				//set spinner All = ""
				if(searchschool.equals("All"))
					searchschool = "";
				
				// Only the exact, case-sensitive label "All" is replaced, and the database then
				// gets an empty string for that filter.
				if(searchsubschool.equals("All"))
					searchsubschool = "";
				if(searchlevel.equals("All"))
					searchlevel = "";
				if(searchlevellvl.equals("All"))
					searchlevellvl = "";
				
				 //get the sort boolean
                Boolean sortbylevel = sortCheck.isChecked();

				// The four filters are joined with no separator, so this verbose log line is for
				// reading only.
				Log.v("search", searchschool +searchsubschool + searchlevel +searchlevellvl);
                // The result count is read from the shared ContentIndex.entries, so this search must
                // run before the size check. The item list opens only when at least one item is
                // there.
                database.loadSpells(searchstr,searchschool,searchsubschool,searchlevel,searchlevellvl,sortbylevel);
				//if there are results then load next screen
				if(ContentIndex.entries.size() >0){
					//load next screen
					Intent i = new Intent();
					i.setClass(SearchSpellSchermActivity.this, ItemListActivity.class);
					startActivity(i);
				} else {
					database.showNoResultsDialog(SearchSpellSchermActivity.this);
				}
			}
			
		});

        //setup the action for the search key in the editName
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search action triggers the spells button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Runs the spells button's listener directly. Returning true consumes the
                    // search action, and other actions keep their default handling.
                    spellsbtn.callOnClick();
                    return true;
                }
                return false;
            }

        });


		//bookmark spells
		Button bookmarks = (Button) findViewById(R.id.btnBookmarks);
		bookmarks.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View arg0) {
                //load the bookmarked spells
                String sqlWhereInFromBookmarks = BookmarkStore.getBookmarks(SearchSpellSchermActivity.this,"Spelllijst","");
                database.loadByIdList(sqlWhereInFromBookmarks,"spell","Spell");

				//load next activity
				Intent i = new Intent();
				// The list opens whatever the bookmark load leaves in ContentIndex.entries,
				// including when it is empty.
				i.setClass(SearchSpellSchermActivity.this, ItemListActivity.class);
				startActivity(i);

			}
			
		});

        //tables
        Button tables = (Button) findViewById(R.id.btnTables);
        tables.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //load next activity
                Intent i = new Intent();
                // Opens the summoning tables directly. No search runs and ContentIndex.entries is
                // not checked here.
                i.setClass(SearchSpellSchermActivity.this, TableListActivity.class);
                startActivity(i);
            }
        });

        final String[] levelspsi;
        // The power level spinner is filled from its own getLevelFilters() call and gets its own
        // adapter, separate from the spell level spinner.
        levelspsi = database.getLevelFilters();

        final Spinner spinPsiLevel = (Spinner) findViewById(R.id.SpinnerLevelPsi);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, levelspsi);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPsiLevel.setAdapter(dataAdapter);

        final String[] psionics;
        psionics = database.getPsionicClasses();

        final Spinner spinPsiClasses = (Spinner) findViewById(R.id.SpinnerLevelPsiName);
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, psionics);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPsiClasses.setAdapter(dataAdapter);

        final Button powerbtn = (Button) findViewById(R.id.btnPowers);
        powerbtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //needed from spinners
                EditText psiNameField = (EditText) findViewById(R.id.editPsiName);
                // The name field is looked up again on each click. It is the same view that gets
                // the editor listener below.
                String searchText = psiNameField.getText().toString();
                String searchLevel = spinPsiLevel.getSelectedItem().toString();
                String searchClass = spinPsiClasses.getSelectedItem().toString();

                // Unlike the spell search, the power level and class are passed exactly as shown,
                // with no "All" replacement and no sort flag. The result check after it also
                // depends on this call running first.
                database.loadPowers(searchText,searchLevel,searchClass);
                //if there are results then load next screen
                if(ContentIndex.entries.size() >0){
                    //load next screen
                    Intent i = new Intent();
                    i.setClass(SearchSpellSchermActivity.this, ItemListActivity.class);
                    startActivity(i);
                } else {
                    database.showNoResultsDialog(SearchSpellSchermActivity.this);
                }

            }

        });

        EditText psiNameField = (EditText) findViewById(R.id.editPsiName);
        psiNameField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's search action triggers the powers button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Runs the powers button's listener directly. Returning true consumes the
                    // search action.
                    powerbtn.callOnClick();
                    return true;
                }
                return false;
            }

        });

        //bookmark powers
        Button bookmarksPsi = (Button) findViewById(R.id.btnBookmarksPsi);
        bookmarksPsi.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                //load the bookmarked powers
                String sqlWhereInFromBookmarks = BookmarkStore.getBookmarks(SearchSpellSchermActivity.this,"Powerlijst","");
                database.loadByIdList(sqlWhereInFromBookmarks,"power","Power");

                //load next activity
                Intent i = new Intent();
                // The list opens whatever the bookmark load leaves in ContentIndex.entries,
                // including when it is empty.
                i.setClass(SearchSpellSchermActivity.this, ItemListActivity.class);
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
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
