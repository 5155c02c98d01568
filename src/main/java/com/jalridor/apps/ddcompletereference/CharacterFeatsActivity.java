package com.jalridor.apps.ddcompletereference;

/**
 * Phone host of the feats sheet, started by CharacterSheetActivity with the String "item_id".
 */
public class CharacterFeatsActivity extends CharacterClassActivity {

	@Override
	protected android.support.v4.app.Fragment newSheet() {
		return new FeatsFragment();
	}
}
