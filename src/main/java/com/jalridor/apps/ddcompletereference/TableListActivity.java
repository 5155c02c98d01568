/*
 * Shows the summoning tables screen, where each of nine buttons runs a monster search for its
 * table number and then opens the item list or a no-results dialog. onCreate creates the
 * DndDatabase, makes links in the text view clickable, and wires every button to one shared
 * listener that forwards to onSummonClick. onSummonClick maps the clicked button to a number, runs
 * the search, and checks the shared ContentIndex.entries. The database field is set in onCreate
 * before any button can be clicked.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class TableListActivity  extends android.support.v7.app.AppCompatActivity{
	/*
	* Database used for querying
	*/
	private DndDatabase database = null;

    /**
     * Turns the clicked button into a table number, runs the search, and picks the next screen
     * from how many entries the search left in ContentIndex.entries.
     */
    private void onSummonClick(View v){
        // summon table number, 0 when the button is unknown
        int monster = 0;
        //which button
        switch (v.getId()) {
            // Each button id maps to its own number. For example, btnMonster3 sets monster to 3,
            // so loadMonstersByChallenge(3) runs.
            case R.id.btnMonster1: monster = 1; break;
            case R.id.btnMonster2: monster = 2; break;
            case R.id.btnMonster3: monster = 3; break;
            case R.id.btnMonster4: monster = 4; break;
            case R.id.btnMonster5: monster = 5; break;
            case R.id.btnMonster6: monster = 6; break;
            case R.id.btnMonster7: monster = 7; break;
            case R.id.btnMonster8: monster = 8; break;
            case R.id.btnMonster9: monster = 9; break;

        }

        //search on button

        database.loadMonstersByChallenge(monster);
        // Logs the table number that was searched, for example "3".
        Log.v("search", "" + monster);
        //if there are results then load next screen
        if(ContentIndex.entries.size() >0){
            //load next screen
            Intent i = new Intent();
            // Opens the list only when the search left at least one item in the shared
            // ContentIndex.entries.
            i.setClass(TableListActivity.this, ItemListActivity.class);
            startActivity(i);
        } else {
            // When the search left no entries, the database shows its no-results dialog and this
            // screen stays open.
            database.showNoResultsDialog(TableListActivity.this);
        }
    }

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablescherm);
        setTitle("Summoning Tables");
        // Any exception thrown while setting up the action bar is swallowed, so the screen still
        // loads, just without the Up button.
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
		TextView tv = (TextView) findViewById(R.id.textView1);
		// LinkMovementMethod lets the user tap links in textView1's text.
		tv.setMovementMethod(LinkMovementMethod.getInstance());


        // All nine buttons share this one listener. onSummonClick tells them apart by the clicked
        // view's id.
        final View.OnClickListener summonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSummonClick(v);
            }
        };

        ((Button) findViewById(R.id.btnMonster1)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster2)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster3)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster4)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster5)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster6)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster7)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster8)).setOnClickListener(summonListener);
        ((Button) findViewById(R.id.btnMonster9)).setOnClickListener(summonListener);

        ((Button) findViewById(R.id.btnMonster1)).setText(getString(R.string.monstersummon) + " 1");
        ((Button) findViewById(R.id.btnMonster2)).setText(getString(R.string.monstersummon) + " 2");
        ((Button) findViewById(R.id.btnMonster3)).setText(getString(R.string.monstersummon) + " 3");
        ((Button) findViewById(R.id.btnMonster4)).setText(getString(R.string.monstersummon) + " 4");
        ((Button) findViewById(R.id.btnMonster5)).setText(getString(R.string.monstersummon) + " 5");
        ((Button) findViewById(R.id.btnMonster6)).setText(getString(R.string.monstersummon) + " 6");
        ((Button) findViewById(R.id.btnMonster7)).setText(getString(R.string.monstersummon) + " 7");
        ((Button) findViewById(R.id.btnMonster8)).setText(getString(R.string.monstersummon) + " 8");
        ((Button) findViewById(R.id.btnMonster9)).setText(getString(R.string.monstersummon) + " 9");

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity puts no entries in the options
        // menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this activity, so the user goes back to the screen that started it.
                finish();
                return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
