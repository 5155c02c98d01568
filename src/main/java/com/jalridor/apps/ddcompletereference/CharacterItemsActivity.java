package com.jalridor.apps.ddcompletereference;

/**
 * Phone host of the items sheet, started by CharacterSheetActivity with the String "item_id".
 */
public class CharacterItemsActivity extends CharacterClassActivity {

	@Override
	protected android.support.v4.app.Fragment newSheet() {
		return new ItemsFragment();
	}
}
