/*
 * Hosts one sheet fragment in the activity_item_detail layout and passes the launching intent's
 * "item_id" extra to it as arguments. Subclasses can override newSheet to host a different sheet.
 * The up button closes the screen.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

public class CharacterClassActivity extends android.support.v7.app.AppCompatActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);

    	// Any exception here, such as a NullPointerException when the theme provides no action
    	// bar, is swallowed, so the screen still opens without the up button.
    	try {if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
    		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    		actionBar.setDisplayShowTitleEnabled(true);
    		actionBar.setDisplayHomeAsUpEnabled(true);
    	}} catch (Exception e) {}
    	
		// A saved state means the fragment manager restores the existing sheet, and adding another
		// would stack a second one.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString("item_id",
					getIntent().getStringExtra("item_id"));
			android.support.v4.app.Fragment fragment = newSheet();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container,
					fragment).commit();
		}
	}

	/**
	 * The sheet this screen hosts. The other Character*Activity screens host their own sheet the
	 * same way.
	 */
	protected android.support.v4.app.Fragment newSheet() {
		return new ClassFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes this activity, which returns to whatever screen launched it.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
