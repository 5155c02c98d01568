package com.jalridor.apps.ddcompletereference;

/**
 * Phone host of the skills sheet, started by CharacterSheetActivity with the String "item_id".
 */
public class CharacterSkillsActivity extends CharacterClassActivity {

	@Override
	protected android.support.v4.app.Fragment newSheet() {
		return new SkillsFragment();
	}
}
