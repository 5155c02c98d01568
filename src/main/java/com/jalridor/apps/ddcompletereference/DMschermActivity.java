/*
 * A DM tools menu in which each button starts another activity. The goods and locations buttons
 * first load data through DndDatabase for ItemListActivity to show. A free-text notes field is
 * filled from BookmarkStore under the key "notes" on creation and written back on pause and on
 * destroy, so the text outlives the screen.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class DMschermActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Created in onCreate and used only by the goods and locations click handlers.
	 */
	private DndDatabase repository = null;
	/**
	 * Stays null until onCreate runs findViewById, which is why onPause and onDestroy check it
	 * before saving.
	 */
	private EditText notesField;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmscherm);
		
		setTitle("DM Tools");
		
    	// Any exception here, such as a NullPointerException when there is no action bar, is
    	// swallowed, leaving the screen without an up button.
    	try {if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
    		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    		actionBar.setDisplayShowTitleEnabled(true);
    		actionBar.setDisplayHomeAsUpEnabled(true);
    	}} catch (Exception e) {}
		
		repository = new DndDatabase(this);
		
		notesField = (EditText)findViewById(R.id.editNotes);
		// Before the first save nothing is stored, so the field starts with the empty default.
		String storedNotes = BookmarkStore.loadString(this, "notes", "");
		notesField.setText(storedNotes);
		
		Button initiativebtn = (Button)findViewById(R.id.btnInitiative);
		initiativebtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(DMschermActivity.this, InitiativeTracker.class);
				startActivity(intent);
			}
		});
		
		Button homebrewbtn = (Button)findViewById(R.id.ButtonHomebrew);
		homebrewbtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(DMschermActivity.this, HomebrewSchermActivity.class);
				startActivity(intent);
			}
		});
		
		Button etbtn = (Button)findViewById(R.id.EncounterTools);
		etbtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(DMschermActivity.this, DungeonActivity.class);
				startActivity(intent);
			}
		});
		
		Button rollerbtn = (Button)findViewById(R.id.btnRoller);
		rollerbtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(DMschermActivity.this, RollDiceActivity.class);
				startActivity(intent);
			}
		});
		
		Button xpbtn = (Button)findViewById(R.id.btnXP);
		xpbtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(DMschermActivity.this, XPschermActivity.class);
				startActivity(intent);
			}
		});
		// items;
		Button itembtn = (Button)findViewById(R.id.ButtonGoods);
		itembtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				// The check below reads the shared static ContentIndex.entries, so it sees only
				// what this call leaves there.
				repository.loadGoods();
	    		// Checked right after loadGoods. The list screen opens only when entries is
	    		// non-empty; otherwise showNoResultsDialog runs instead.
	    		if (ContentIndex.entries.size() > 0){
	    			Intent intent = new Intent();
	    			intent.setClass(DMschermActivity.this, ItemListActivity.class);
	    			startActivity(intent);
	    		} else {
	    			repository.showNoResultsDialog(DMschermActivity.this );
	    		}
			}
		});
		
		Button locbtn = (Button)findViewById(R.id.Locations);
		locbtn.setOnClickListener(new android.view.View.OnClickListener() {	
			public void onClick(View v){
				// Unlike goods, nothing is checked after loading, so the list screen opens even
				// when no locations were loaded.
				repository.loadLocations();
        		Intent nextScreen = new Intent();
				Bundle extras = new Bundle();
				// Passes "addbtn" as 0 to ItemListActivity.
				extras.putInt("addbtn", 0);
				nextScreen.putExtras(extras);
				nextScreen.setClass(DMschermActivity.this, ItemListActivity.class);
				startActivity(nextScreen);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear and the action bar
		// carries only the up button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				// Up finishes this screen and returns to the one that launched it.
				case android.R.id.home:
					finish();
					return true;
			}
			return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Also saves here so the notes are written on a normal close.
		if (notesField != null){
			BookmarkStore.saveString(this, "notes", notesField.getText().toString());
	    }
	}
	@Override
	public void onPause() {
		// Saving on pause keeps the notes even if the process is killed before onDestroy runs. On
		// a normal close the same text is written twice, which does no harm.
		super.onPause();
	    
		if (notesField != null){
			BookmarkStore.saveString(this, "notes", notesField.getText().toString());
			
	    }
	}
}
