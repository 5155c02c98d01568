package com.jalridor.apps.ddcompletereference;

/**
 * Phone host of the powers sheet, started by CharacterSheetActivity with the String "item_id".
 */
public class CharacterPowersActivity extends CharacterClassActivity {

	@Override
	protected android.support.v4.app.Fragment newSheet() {
		return new PowersFragment();
	}
}
