/*
 * Shows and edits a character's list of psionic powers as rows grouped under level separators
 * inside one vertical layout. When the view is created, rows are loaded from the player_powers
 * table; the add button searches the power table and either opens a multi-choice picker or adds a
 * free-text custom row. The search results are kept in four parallel array fields that the picker
 * reads when its OK button is pressed. Edits stay only in the views until savePowers, run from
 * onStop, deletes the character's stored powers and writes back every non-separator row along with
 * the power-point text.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.ContentIndex.ContentEntry;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class PowersFragment extends Fragment {
	private LinearLayout rootView, expandableLayout;
	private EditText editPowerPoints;
	private ContentEntry character;
	private DndDatabase spellRepository = null;
	/**
	 * Stays "-1" unless the item_id argument is present, and is parsed as an int for every load
	 * and save.
	 */
	private String characterID = "-1";
	/**
	 * These four arrays are parallel and index-aligned: entry ii of each describes the same search
	 * hit. They are replaced on every search and read by the picker's OK handler.
	 */
	private String[] spellNames = null;
	private String[] powerLevels = null;
	private boolean[] checked = null;
	private int[] powerIds = null;

	/**
	 * Builds one power row. The ID text view carries the level string as its tag, which
	 * saveSpellRows later reads back. With end set, the row is appended as is, which keeps the
	 * grouped order loadSpellRows produces. Otherwise the row is placed directly under its level's
	 * separator. For example, with level "3" it looks for "Powers level 3", and level "-2" maps to
	 * "Custom powers".
	 */
	private void addSpellRow(String spellName, String spellID, int casts,
			String level, boolean end) {
		expandableLayout = (LinearLayout) rootView
				.findViewById(R.id.expandablelayout);
		LayoutInflater inf = getActivity().getLayoutInflater();
		View v = inf.inflate(R.layout.spell, expandableLayout, false);
		Button remove = (Button) v.findViewById(R.id.buttonremove);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button sits two levels below the row root, so the grandparent is the whole
				// row and its parent is the list. Removing the row only changes the view; storage
				// catches up at the next save.
				final View parent = (View) v.getParent().getParent();
				final ViewGroup list=(ViewGroup)parent.getParent();
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("Delete")
						.setMessage("Are you sure you want to delete this entry?")
						.setIcon(R.drawable.ic_del)
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {
										list.removeView(parent);
										dialog.dismiss();
									}
								})
						.setNegativeButton("cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();

			}
		});
		((EditText) v.findViewById(R.id.editTextAmount)).setText("" + casts);
		((TextView) v.findViewById(R.id.testName)).setText(spellName);
		((TextView) v.findViewById(R.id.editID)).setText(spellID);
		((TextView) v.findViewById(R.id.editID)).setTag(level);
		final Button url = (Button) v.findViewById(R.id.buttonOpen);
		// The open button keeps a reference to the ID view, so the click looks up whatever ID text
		// the row holds at that moment.
		url.setTag(((TextView) v.findViewById(R.id.editID)));
		url.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView)v.getTag();
				spellRepository.showDetailDialogAlt(getActivity(), tv.getText()
						.toString(), "power");

			}
		});
		// An ID of "-1" marks a custom power with no database entry, so there is nothing to open.
		if (spellID.equals("-1")) {
			url.setVisibility(View.INVISIBLE);
		}

		if (end) {
			expandableLayout.addView(v);
		} else {

			int count = expandableLayout.getChildCount();

			// Insert the row right after the separator of its level, if present
			for (int ii = 0; ii < count; ii++) {
				LinearLayout row = (LinearLayout) expandableLayout
						.getChildAt(ii);
				if (row.getId()==R.id.separator) {
					TextView tv=(TextView)row.findViewById(R.id.editName);
					String name = "Powers level " + level;
					if (tv.getText().toString().equals("Custom powers") && level.equals("-2")) {
						expandableLayout.addView(v, ii + 1);
						return;
					}else if (tv.getText().toString().equals(name)) {
						expandableLayout.addView(v, ii + 1);
						return;
					}
				}

			}
			// When no separator matches, a new separator and the row both go at the very end,
			// after any other groups.
			String name = "Powers level " + level;
			if(level.equals("-2")){
				name="Custom powers";
			}
			addSeparator(name);
			expandableLayout.addView(v);
		}
	}

	/**
	 * Lists the last search results for multi-selection. The dialog writes each toggle into the
	 * shared checked array, so OK adds a row for every index still true. These rows use zero casts
	 * and are placed under their level separators.
	 */
	private void showSpellPicker() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.pickspell))
				.setMultiChoiceItems(spellNames, checked,
						new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which, boolean isChecked) {
				}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						if (spellNames != null) {
							for (int ii = 0; ii < spellNames.length; ii++) {
								if (checked[ii]) {
									addSpellRow(spellNames[ii], ""
											+ powerIds[ii], 0,
											powerLevels[ii], false);
								}
							}
						}
					}
				})
				.setNeutralButton("Select all", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {

					}
				}).create();
		dialog.show();
		// Replace the neutral button's listener so the dialog stays open
		Button button=dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListView listView=dialog.getListView();
				if(listView!=null){
					// Sets both the list state and the array, because OK reads only the array.
					for(int ii=0;ii<listView.getCount();ii++){
						listView.setItemChecked(ii, true);
						checked[ii]=true;
					}
				}
						
			}
		});
	}
	
	/**
	 * Always appends at the end. Callers must therefore call it just before adding the rows that
	 * belong under it.
	 */
	private void addSeparator(String name){
		expandableLayout = (LinearLayout) rootView
				.findViewById(R.id.expandablelayout);
		LayoutInflater inf = getActivity().getLayoutInflater();
		View v = inf.inflate(R.layout.separator, expandableLayout, false);
		TextView tv=(TextView)v.findViewById(R.id.editName);
		tv.setText(name);
		expandableLayout.addView(v);
	}

	/**
	 * Deletes everything stored for the character first, then inserts one record per row in
	 * on-screen order. Any row removed from the view is therefore dropped from storage.
	 */
	private void saveSpellRows(int character) {
		spellRepository.deletePowers(character);
		expandableLayout = (LinearLayout) rootView
				.findViewById(R.id.expandablelayout);
		int count = expandableLayout.getChildCount();
		for (int ii = 0; ii < count; ii++) {
			LinearLayout row = (LinearLayout) expandableLayout.getChildAt(ii);
			// Separators are told apart from power rows only by the root view ID R.id.separator.
			if (row.getId()!=R.id.separator) {
				EditText casts = (EditText) row
						.findViewById(R.id.editTextAmount);
				TextView spellName =(TextView) row.findViewById(R.id.testName);
				TextView spellid = (TextView) row.findViewById(R.id.editID);
				String level=(String) spellid.getTag();
				spellRepository.insertPower(character,spellName.getText().toString(),spellid.getText().toString(), casts.getText().toString(),level);
			}
		}
	}

	/**
	 * Rebuilds the rows in a fixed order: custom powers first, then levels 0 to 9, each with its
	 * own separator. The separator is added only when a query returns at least one row.
	 */
	private void loadSpellRows(int character) {
		spellRepository.reopenDatabase();
		SQLiteDatabase database = spellRepository.getDatabase();
		String sql = "SELECT *  FROM player_powers WHERE character="+character+" AND spellid=-1";
		Cursor cursor = database.rawQuery(sql, null);
		int nameIndex = cursor.getColumnIndex("name");
		int idIndex = cursor.getColumnIndex("spellid");
		if(cursor.moveToFirst()){
			addSeparator("Custom powers");
			do{
				// The stored name is split on "-sepa-": part 0 is the display name, part 1 the
				// cast count, and part 2, if present, the level. For example, "Mind
				// Thrust-sepa-3-sepa-1" gives the name "Mind Thrust" and 3 casts.
				String[] parts = cursor.getString(nameIndex).split("-sepa-");
				int intVal=0;
				if(parts.length>1){
					if(parts[1].equals("true") || parts.equals("1")){
						intVal=1;
					} else {
						try{
							// A count that does not parse is logged and left at 0.
							intVal=Integer.parseInt(parts[1]);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					
				}
				addSpellRow(parts[0], cursor.getString(idIndex), intVal, "-2",true);
			} while (cursor.moveToNext());
		}
		cursor.close();
		for(int ii=0;ii<10;ii++){
			// The level column is matched as text containing a space followed by the digit. This
			// lets one power appear in several level queries.
			sql = "SELECT player_powers.name as spellname, power.level as level, spellid  FROM player_powers,power WHERE character="+character+" AND power.id=player_powers.spellid AND level LIKE '% "+ii+"%'";
			cursor = database.rawQuery(sql, null);
			nameIndex = cursor.getColumnIndex("spellname");
			idIndex = cursor.getColumnIndex("spellid");
			if(cursor.moveToFirst()){
				addSeparator("Powers level "+ii);
				do{					
					String[] parts = cursor.getString(nameIndex).split("-sepa-");
					int intVal=0;
					if(parts.length>1){
						if(parts[1].equals("true") || parts.equals("1")){
							intVal=1;
						} else {
							try{
								intVal=Integer.parseInt(parts[1]);
							} catch (Exception e){
								e.printStackTrace();
							}
						}
						
					}
					// Without a stored level, or with "-1", the row appears under every matching
					// level. Otherwise it appears only under its saved level; the example above
					// would show only when ii is 1.
					boolean addCurrent=parts.length<=2 || parts[2].equals(""+ii) || parts[2].equals("-1");
					if(addCurrent){
						addSpellRow(parts[0], cursor.getString(idIndex), intVal, ""+ii,true);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		spellRepository.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The rows are reloaded from the database each time the view is recreated, so they match
		// whatever was last saved.
		rootView = (LinearLayout) inflater.inflate(R.layout.powersheet,
				container, false);
		editPowerPoints = (EditText) rootView.findViewById(R.id.editPowerPoints);
		if (character != null && character.attributes.containsKey("powerpoints")) {
			editPowerPoints.setText(character.attributes.get("powerpoints"));
		}
		loadSpellRows(Integer.parseInt(characterID));
		String[] powerBooksSP = spellRepository.getPsionicClasses();
		Spinner spinnerLevel = (Spinner) rootView.findViewById(R.id.SpinnerLevel);
		ArrayAdapter<String> adapterLevel = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, powerBooksSP);
		adapterLevel
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLevel.setAdapter(adapterLevel);
		String[] levels = spellRepository.getCasterLevels();
		Spinner spinnerLevelNumber = (Spinner) rootView
				.findViewById(R.id.SpinnerLevelNumber);
		ArrayAdapter<String> adapterLevelNumber = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, levels);
		adapterLevelNumber
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLevelNumber.setAdapter(adapterLevelNumber);
		final EditText spellName = (EditText) rootView
				.findViewById(R.id.editNameSpell);
		Button add = (Button) rootView.findViewById(R.id.buttonAddSpell);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search with no hits adds the typed text as a custom row with ID "-1". The
				// spinner value "Custom" becomes level "-2", which groups the row under the custom
				// separator.
				String spellInput = spellName.getText().toString();
				String className=spinnerLevel.getSelectedItem().toString();
				String levelNumber=spinnerLevelNumber.getSelectedItem().toString();
				Object[] spells = spellRepository.searchPowers(
						spellInput, className, levelNumber);
				// The search result is unpacked by position: names, ids, checked flags, levels.
				spellNames = (String[]) spells[0];
				checked = (boolean[]) spells[2];
				powerIds = (int[]) spells[1];
				powerLevels = (String[]) spells[3];
				spellName.setText("");
				if (spellNames.length == 0) {
					String level=spinnerLevelNumber.getSelectedItem().toString();
					if(level.equals("Custom")){
						level="-2";
					}
					addSpellRow(spellInput, "-1", 0,
							level,false);
				} else {
					showSpellPicker();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The character and its ID are set only when the item_id argument is present; the
		// repository is set either way.
		if (getArguments().containsKey("item_id")) {
			this.characterID = getArguments().getString("item_id");
			character = ContentIndex.entriesByName.get(characterID);
			Log.v("powers", "Loaded character " + character.title);
		}
		spellRepository = new DndDatabase(getActivity());
	}

	/**
	 * Writes the power points only when both the view and the character exist. The rows are saved
	 * under characterID regardless.
	 */
	public void savePowers() {
		if (editPowerPoints != null && character!=null) {
			character.attributes.remove("powerpoints");
			character.attributes.put("powerpoints",
					editPowerPoints.getText().toString());
		}
		saveSpellRows(Integer.parseInt(characterID));
		Log.v("powers stats", "Saved!");
	}

	@Override
	public void onStop() {
		// Runs on every stop, so the current rows replace the stored ones each time the fragment
		// leaves the screen.
		savePowers();
		super.onStop();
	}
}
