/*
 * Provides a form for creating a user entry or editing a stored one, with a rich text editor for
 * the full text and type-specific fields that appear or hide depending on the selected table.
 * onCreate wires the editor toolbar and fills each spinner from a DndDatabase lookup. It then
 * registers the type listener, which shows the matching fields and can load an HTML template into
 * the editor, and the save button. If BookmarkStore holds an id under TOEDIT, that entry is loaded
 * into the form and the keys are cleared. The useTemplate flag links the edit load and the type
 * listener, so the first selection after a load keeps the entry's text instead of replacing it
 * with a template.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Screen for adding a user entry, or editing an existing one, in any table the database lists.
 * When it is started for editing, the entry's fields are loaded into the form. Saving always goes
 * through DndDatabase.insertOrUpdateEntry.
 */
public class HomebrewSchermActivity extends android.support.v7.app.AppCompatActivity {


	/**
	 * Created in onCreate and used both for the spinner lookups and for every save and load made
	 * from this screen.
	 */
	private DndDatabase database = null;

	/**
	 * These fields hold the form's text inputs; all of them are read again when the save button is
	 * pressed.
	 */
	private EditText nameEdit;
	private EditText levelEdit;
	private EditText monsterChEdit;
	private EditText shortDescEdit;
	/**
	 * Third-party HTML editor whose getHtml() result is stored as the entry's full text.
	 */
	private RichEditor fullTextEditor;
	/**
	 * Stays null for a new entry; set in onCreate when TOEDIT names an entry the database returns.
	 * The save button reads its "reference" attribute to choose between the overwrite dialog and a
	 * direct insert.
	 */
	private ContentIndex.ContentEntry editedEntry;

	/**
	 * Rows that the type spinner listener hides or shows so that only the fields for the selected
	 * table are visible.
	 */
	private LinearLayout spellSchoolLayout;
	private LinearLayout spellLevelLayout;
	private LinearLayout spellSubSchoolLayout;
	private LinearLayout itemCategoryLayout;
	private LinearLayout monsterChLayout;
	private LinearLayout equipCategoryLayout;
	private LinearLayout featTypeLayout;
	private LinearLayout classTypeLayout;

	/**
	 * HTML skeleton loaded into the editor when "spell" is selected and useTemplate is true; the
	 * capitalised word in the heading is placeholder text for the user to replace.
	 */
	private String spellTemplate="<h2> SPELLNAME </h2>\n" +
			"<b>School: </b>" +
			"\n" +
			"<b>Level: </b>" +
			"\n" +
			"<b>Components: </b>" +
			"\n" +
			"<b>Casting Time: </b>" +
			"\n" +
			"<b>Range: </b>" +
			"\n" +
			"<b>Effect: </b>" +
			"\n" +
			"<b>Duration: </b>" +
			"\n" +
			"<b>Saving Trow: </b>" +
			"\n" +
			"<b>Spell Resistance: </b>" +
			"\n" +
			"<b>Description: </b>" +
			"";

	/**
	 * Skeleton for the "item" table, with description and cost headings.
	 */
	private String itemTemplate="<h2> ITEMNAME </h2>\n" +
			"<b>Description: </b>" +
			"\n" +
			"<b>Cost: </b>" +
			"";

	/**
	 * Skeleton for the "power" table; this table also shows the level field, as spells do.
	 */
	private String powerTemplate="<h2> POWERNAME </h2>\n" +
			"<b>School: </b>" +
			"\n" +
			"<b>Level: </b>" +
			"\n" +
			"<b>Display: </b>" +
			"\n" +
			"<b>Manifesting Time: </b>" +
			"\n" +
			"<b>Range: </b>" +
			"\n" +
			"<b>Target: </b>" +
			"\n" +
			"<b>Duration: </b>" +
			"\n" +
			"<b>Power Points: </b>" +
			"\n" +
			"<b>Description: </b>" +
			"\n";

	/**
	 * Skeleton for the "monster" table, one bold heading per statistic line.
	 */
	private String monsterTemplate="<h2> MONSTERNAME </h2>\n" +
			"<b>Hit Dice: </b>" +
			"\n" +
			"<b>Initiative: </b>" +
			"\n" +
			"<b>Speed: </b>" +
			"\n" +
			"<b>AC: </b>" +
			"\n" +
			"<b>Base Attack: </b>" +
			"\n" +
			"<b>Attack: </b>" +
			"\n" +
			"<b>Space/Reach: </b>" +
			"\n" +
			"<b>Special Attack: </b>" +
			"\n" +
			"<b>Saves: </b>" +
			"\n" +
			"<b>Abilities: </b>" +
			"\n" +
			"<b>Skills: </b>" +
			"\n" +
			"<b>Feats: </b>" +
			"\n" +
			"<b>Alignment: </b>" +
			"\n" +
			"<b>Description: </b>" +
			"\n";

	/**
	 * Skeleton for the "feat" table.
	 */
	private String featTemplate="<h2> FEATNAME </h2>\n" +
			"<b>Prerequisite: </b>" +
			"\n" +
			"<b>Benefit: </b>" +
			"\n";

	private String equipmentTemplate="<h2> EQUIPMENTNAME </h2>\n" +
			"<b>Description: </b>" +
			"\n" +
			"<b>Cost: </b>" +
			"\n";

	/**
	 * Class, race, domain and skill get only a heading line, so selecting one of them still
	 * replaces whatever text the editor held.
	 */
	private String classTemplate="<h2> CLASSNAME </h2>\n" +
			"";

	private String raceTemplate="<h2> RACENAME </h2>\n" +
			"";

	private String domainTemplate="<h2> DOMAINNAME </h2>\n" +
			"";

	private String skillTemplate="<h2> SKILLNAME </h2>\n" +
			"";

	/**
	 * True means the next type selection writes a template into the editor. The edit path sets it
	 * to false so the loaded text survives the selection it triggers, and the listener sets it
	 * back to true afterwards.
	 */
	private boolean useTemplate=true;
	/**
	 * Builds the form in a fixed order: views and toolbar first, then spinner contents, then the
	 * listeners, and last the optional edit load. The load must come after the adapters are set,
	 * because it looks up positions in them.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invoerscherm);

		setTitle("Add custom entries");

		// SDK check for icon in action bar.
		try{
			// Enables the title and the up arrow; any exception thrown while doing so is caught,
			// so the screen still opens. Up presses arrive in onOptionsItemSelected as
			// android.R.id.home.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				android.support.v7.app.ActionBar actionBar = getSupportActionBar();
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		catch (Exception e){
			//nothing
		}


		// A single database object serves every lookup and save made from this screen.
		database = new DndDatabase(this);

		nameEdit = (EditText) findViewById(R.id.editName);
		levelEdit = (EditText) findViewById(R.id.editSpellLevel);
		monsterChEdit = (EditText) findViewById(R.id.editMonsterCH);
		shortDescEdit = (EditText) findViewById(R.id.editShortDesc);
		// Height, font size and padding are set before any content, and the placeholder HTML
		// remains only until the first type selection loads a template or an edit load replaces
		// it.
		fullTextEditor = (RichEditor) findViewById(R.id.editTextFullText);
		fullTextEditor.setEditorHeight(120);
		fullTextEditor.setEditorFontSize(16);
		fullTextEditor.setPadding(10, 10, 10, 10);
		fullTextEditor.setHtml("Description here.<br/><br/>");
		shortDescEdit = (EditText) findViewById(R.id.editShortDesc);
		// Each toolbar button forwards a single formatting command to the editor at its current
		// selection; none of them reads or changes the activity's own state.
		findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.undo();
			}
		});
		findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.redo();
			}
		});
		findViewById(R.id.action_bold).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setBold();
			}
		});
		findViewById(R.id.action_italic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setItalic();
			}
		});
		findViewById(R.id.action_subscript).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setSubscript();
			}
		});
		findViewById(R.id.action_superscript).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setSuperscript();
			}
		});
		findViewById(R.id.action_strikethrough).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setStrikeThrough();
			}
		});
		findViewById(R.id.action_underline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setUnderline();
			}
		});
		findViewById(R.id.action_heading1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(1);
			}
		});
		findViewById(R.id.action_heading2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(2);
			}
		});
		findViewById(R.id.action_heading3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(3);
			}
		});
		findViewById(R.id.action_heading4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(4);
			}
		});
		findViewById(R.id.action_heading5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(5);
			}
		});
		findViewById(R.id.action_heading6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setHeading(6);
			}
		});
		findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setIndent();
			}
		});
		findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setOutdent();
			}
		});
		findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setAlignLeft();
			}
		});
		findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setAlignCenter();
			}
		});
		findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setAlignRight();
			}
		});
		findViewById(R.id.action_blockquote).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullTextEditor.setBlockquote();
			}
		});
		// The link button is hidden, so the toolbar offers no way to add links.
		findViewById(R.id.action_insert_link).setVisibility(View.GONE);


		// The table names returned here are the choices for the type spinner, and the selected
		// name is passed as the first argument of every save.
		String[] sections = database.getTableNames();
		final Spinner typeSpinner = (Spinner) findViewById(R.id.spinnertable);
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sections);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		// The remaining spinners are filled the same way, each from its own database lookup. Their
		// selected items are read on save whether or not their rows are visible.
		String[] spell_sections = database.getSpellSchools();
		final Spinner spinnerSpellSchool = (Spinner) findViewById(R.id.spinnerSpellSchool);
		ArrayAdapter<String> adapterSpellSchool;
		adapterSpellSchool = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spell_sections);
		adapterSpellSchool.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSpellSchool.setAdapter(adapterSpellSchool);

		String[] spellsub_sections = database.getSpellSubschools();
		final Spinner spinnerSpellsubSchool = (Spinner) findViewById(R.id.spinnerSpellSubSchool);
		ArrayAdapter<String> adapterSpellSubSchool;
		adapterSpellSubSchool = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spellsub_sections);
		adapterSpellSubSchool.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSpellsubSchool.setAdapter(adapterSpellSubSchool);

		String[] itemcategory_sections = database.getItemCategories();
		final Spinner spinnerItemCat = (Spinner) findViewById(R.id.spinnerItemCategory);
		ArrayAdapter<String> adapterIC;
		adapterIC = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemcategory_sections);
		adapterIC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerItemCat.setAdapter(adapterIC);

		String[] itemsubcategory_sections = database.getItemSubcategories();
		final Spinner spinnerItemsubCat = (Spinner) findViewById(R.id.spinnerItemsubCategory);
		ArrayAdapter<String> adapterISC;
		adapterISC = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemsubcategory_sections);
		adapterISC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerItemsubCat.setAdapter(adapterISC);

		String[] equipment_sections = database.getEquipmentCategories();
		final Spinner spinnerEquipCat = (Spinner) findViewById(R.id.spinnerequipCategory);
		ArrayAdapter<String> adapterEC;
		adapterEC = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, equipment_sections);
		adapterEC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEquipCat.setAdapter(adapterEC);

		String[] family_sections = database.getMonsterFamilies();
		final Spinner spinnerfamily = (Spinner) findViewById(R.id.spinnerFamily);
		ArrayAdapter<String> adapterfamily;
		adapterfamily = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, family_sections);
		adapterfamily.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerfamily.setAdapter(adapterfamily);

		String[] monstertype_sections = database.getMonsterTypes();
		final Spinner spinnermonstertype = (Spinner) findViewById(R.id.spinnerMonsterType);
		ArrayAdapter<String> adaptermonstertype;
		adaptermonstertype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, monstertype_sections);
		adaptermonstertype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnermonstertype.setAdapter(adaptermonstertype);

		String[] feattype_sections = database.getFeatTypes();
		final Spinner spinnerfeattype = (Spinner) findViewById(R.id.spinnerfeatType);
		ArrayAdapter<String> adapterfeattype;
		adapterfeattype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, feattype_sections);
		adapterfeattype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerfeattype.setAdapter(adapterfeattype);

		String[] classtype_sections = database.getClassTypes();
		final Spinner spinnerclasstype = (Spinner) findViewById(R.id.spinnerclassType);
		ArrayAdapter<String> adapterclasstype;
		adapterclasstype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classtype_sections);
		adapterclasstype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerclasstype.setAdapter(adapterclasstype);

		// Fetched once here so the type listener can toggle them without looking them up again on
		// every selection.
		spellSchoolLayout = (LinearLayout) findViewById(R.id.spellSchool);
		spellLevelLayout = (LinearLayout) findViewById(R.id.spellLevel);
		spellSubSchoolLayout = (LinearLayout) findViewById(R.id.spellSubSchool);
		featTypeLayout = (LinearLayout) findViewById(R.id.featType);
		classTypeLayout = (LinearLayout) findViewById(R.id.classType);
		itemCategoryLayout = (LinearLayout) findViewById(R.id.itemCategory);
		monsterChLayout = (LinearLayout) findViewById(R.id.monsterCH);
		equipCategoryLayout = (LinearLayout) findViewById(R.id.equipCategory);


		// Runs whenever the table selection changes, including the selection Android reports after
		// layout and the one set by the edit load.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// The table is taken from the text of the selected row view, not from the adapter.
				String sectionHeader = ((TextView) view).getText().toString();

				// Everything type-specific is hidden first, so switching, for example, from spell
				// to item leaves no spell rows showing. The short description field is hidden too
				// and reappears only for spell and power.
				spellSchoolLayout.setVisibility(View.GONE);
				spellLevelLayout.setVisibility(View.GONE);
				spellSubSchoolLayout.setVisibility(View.GONE);
				itemCategoryLayout.setVisibility(View.GONE);
				monsterChLayout.setVisibility(View.GONE);
				shortDescEdit.setVisibility(View.GONE);
				equipCategoryLayout.setVisibility(View.GONE);
				featTypeLayout.setVisibility(View.GONE);
				classTypeLayout.setVisibility(View.GONE);

				// Exact, case-sensitive matches; a table name that matches none of these branches
				// leaves only the name field and the editor, and the editor text is left
				// unchanged.
				if(sectionHeader.equals("spell")){
					spellSchoolLayout.setVisibility(View.VISIBLE);
					spellLevelLayout.setVisibility(View.VISIBLE);
					spellSubSchoolLayout.setVisibility(View.VISIBLE);
					shortDescEdit.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(spellTemplate);
				}else if(sectionHeader.equals("power")){
					shortDescEdit.setVisibility(View.VISIBLE);
					spellLevelLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(powerTemplate);
				}else if(sectionHeader.equals("item")){
					itemCategoryLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(itemTemplate);
				}else if(sectionHeader.equals("monster")){
					monsterChLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(monsterTemplate);
				}else if(sectionHeader.equals("equipment")){
					equipCategoryLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(equipmentTemplate);
				}else if(sectionHeader.equals("feat")){
					featTypeLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(featTemplate);
				}else if(sectionHeader.equals("class")){
					classTypeLayout.setVisibility(View.VISIBLE);
					if(useTemplate)fullTextEditor.setHtml(classTemplate);
				}else if(sectionHeader.equals("race")){
					if(useTemplate)fullTextEditor.setHtml(raceTemplate);
				}else if(sectionHeader.equals("domain")){
					if(useTemplate)fullTextEditor.setHtml(domainTemplate);
				}else if(sectionHeader.equals("skill")){
					if(useTemplate)fullTextEditor.setHtml(skillTemplate);
				}

				// Resets after the one selection the edit load made template-free, so later manual
				// type changes load templates again.
				if(!useTemplate)useTemplate=true;


			}

			// Required by the listener interface; with no selection the visible rows stay as they
			// were.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});


		// Save handler. An empty name only shows a toast, and nothing is written.
		final Button btnAdd=(Button) findViewById(R.id.btnAdd);

		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(nameEdit.getText().toString().equals("")){
					Toast.makeText(HomebrewSchermActivity.this, "Fill in a name!", Toast.LENGTH_LONG).show();
				}else{
					// The equipment categories stay empty until equipment has been imported.
					final String equipCat = spinnerEquipCat.getSelectedItem() == null ? "" : spinnerEquipCat.getSelectedItem().toString();
					// "User" is the reference for new entries; an edited entry that has a
					// "reference" attribute passes that value on instead.
					String ref = "User";
					if(editedEntry!=null && editedEntry.attributes.containsKey("reference")){
						ref = editedEntry.attributes.get("reference");
					}

					// This compares string references, not contents. While ref still holds the
					// literal assigned above, the entry is inserted directly; once it has been
					// replaced by the stored attribute value, the user chooses between overwriting
					// and adding a copy.
					if(ref!="User"){
						final String refFinal = ref;
						// The dialog holds the same full argument list twice; the only differences
						// between its buttons are the reference passed, the toast text and whether
						// the screen closes.
						new android.support.v7.app.AlertDialog.Builder(HomebrewSchermActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Overwrite?")
								.setMessage("Would you like to overwrite the existing entry or to create a new one.")
								.setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Overwrite passes the entry's original reference on to
										// insertOrUpdateEntry. The screen stays open afterwards so editing
										// can continue.
										database.insertOrUpdateEntry(typeSpinner.getSelectedItem().toString(), nameEdit.getText().toString(),
												spinnerItemCat.getSelectedItem().toString(), spinnerItemsubCat.getSelectedItem().toString(),
												spinnerSpellSchool.getSelectedItem().toString(), spinnerSpellsubSchool.getSelectedItem().toString(),
												equipCat, levelEdit.getText().toString(),
												monsterChEdit.getText().toString(), spinnerfamily.getSelectedItem().toString(), spinnermonstertype.getSelectedItem().toString(),
												spinnerfeattype.getSelectedItem().toString(), spinnerclasstype.getSelectedItem().toString(), shortDescEdit.getText().toString(),
												fullTextEditor.getHtml(), refFinal);
										Toast.makeText(HomebrewSchermActivity.this, typeSpinner.getSelectedItem().toString()+" saved.", Toast.LENGTH_LONG).show();
									}
								})
								.setNegativeButton("New", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// "New" passes "User" as the reference even though the
										// form was loaded from an existing entry, and then closes
										// the screen.
										database.insertOrUpdateEntry(typeSpinner.getSelectedItem().toString(), nameEdit.getText().toString(),
												spinnerItemCat.getSelectedItem().toString(), spinnerItemsubCat.getSelectedItem().toString(),
												spinnerSpellSchool.getSelectedItem().toString(), spinnerSpellsubSchool.getSelectedItem().toString(),
												equipCat, levelEdit.getText().toString(),
												monsterChEdit.getText().toString(), spinnerfamily.getSelectedItem().toString(), spinnermonstertype.getSelectedItem().toString(),
												spinnerfeattype.getSelectedItem().toString(), spinnerclasstype.getSelectedItem().toString(), shortDescEdit.getText().toString(),
												fullTextEditor.getHtml(), "User");
										Toast.makeText(HomebrewSchermActivity.this, typeSpinner.getSelectedItem().toString()+" added to the database.", Toast.LENGTH_LONG).show();
										finish();
									}
								})
								.show();
					}else{
						// A new entry is saved with the "User" reference. Only the name is cleared
						// afterwards, so the type, the spinners and the editor text carry over to
						// the next entry.
						database.insertOrUpdateEntry(typeSpinner.getSelectedItem().toString(), nameEdit.getText().toString(),
								spinnerItemCat.getSelectedItem().toString(), spinnerItemsubCat.getSelectedItem().toString(),
								spinnerSpellSchool.getSelectedItem().toString(), spinnerSpellsubSchool.getSelectedItem().toString(),
								equipCat, levelEdit.getText().toString(),
								monsterChEdit.getText().toString(), spinnerfamily.getSelectedItem().toString(), spinnermonstertype.getSelectedItem().toString(),
								spinnerfeattype.getSelectedItem().toString(), spinnerclasstype.getSelectedItem().toString(), shortDescEdit.getText().toString(),
								fullTextEditor.getHtml(), "User");
						Toast.makeText(HomebrewSchermActivity.this, typeSpinner.getSelectedItem().toString()+" added to the database.", Toast.LENGTH_LONG).show();
						nameEdit.setText("");
					}
				}
			}
		});

		// The entry to edit is handed over through BookmarkStore rather than the intent; an empty
		// id means a new entry. The type is lowercased before it is passed to getEntry.
		String id = BookmarkStore.getString(this, "TOEDIT", "");
		String type = BookmarkStore.getString(this, "TOEDITTYPE", "").toLowerCase();

		// Both keys are cleared right away, so opening the screen again later starts with a blank
		// form instead of the same entry.
		if(!id.equals("")){

			//reset
			BookmarkStore.setString(this, "TOEDIT", "");
			BookmarkStore.setString(this, "TOEDITTYPE", "");

			// Set before setSelection below, so the selection event that follows does not
			// overwrite the entry text loaded at the end of this block.
			useTemplate=false;

			// When getEntry returns null the form simply stays in new-entry mode with editedEntry
			// null.
			editedEntry = database.getEntry(type, id);
			if(editedEntry!=null){
				nameEdit.setText(editedEntry.title);

				// getType() values are capitalised, as the "Item", "Equipment" and other checks
				// below show, so the spinner match lowercases both sides.
				String typeToCompare = editedEntry.getType();

				// Each spinner lookup below follows the same pattern: a case-insensitive scan with
				// no break, so the last match wins, and 0 is used if nothing matches. For example,
				// "Arcane" against the items "Divine","arcane" gives position 1.
				int spinnerPosition = 0;
				for(int i=0; i< typeSpinner.getCount(); i++){
					if(((String)typeSpinner.getItemAtPosition(i)).toLowerCase().equals(typeToCompare.toLowerCase())){
						spinnerPosition = i;
					}
				}
				// The false argument asks the spinner not to animate the jump; the listener still
				// runs for the new position.
				typeSpinner.setSelection(spinnerPosition, false);

				// Category and subcategory are applied to the item spinners only when the entry's
				// type is exactly "Item".
				if(editedEntry.attributes.containsKey("category") && editedEntry.getType().equals("Item")){
					String equalTo = editedEntry.attributes.get("category");
					spinnerPosition=0;
					for(int i=0; i< spinnerItemCat.getCount(); i++){
						if(((String)spinnerItemCat.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerItemCat.setSelection(spinnerPosition);

				}

				// The equipment list can hold null items, so each item is null-checked before it
				// is lowercased.
				if(editedEntry.attributes.containsKey("category") && editedEntry.getType().equals("Equipment")){
					String equalTo = editedEntry.attributes.get("category");
					spinnerPosition=0;
					for(int i=0; i< spinnerEquipCat.getCount(); i++){
						String toCompare=((String)spinnerEquipCat.getItemAtPosition(i));
						if(toCompare!=null && toCompare.toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerEquipCat.setSelection(spinnerPosition);

				}

				// Subcategory exists only for items, so the check again requires the "Item" type.
				if(editedEntry.attributes.containsKey("subcategory") && editedEntry.getType().equals("Item")){
					String equalTo = editedEntry.attributes.get("subcategory");
					spinnerPosition=0;
					for(int i=0; i< spinnerItemsubCat.getCount(); i++){
						if(((String)spinnerItemsubCat.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerItemsubCat.setSelection(spinnerPosition);
				}

				// The "type" attribute feeds a different spinner depending on the entry's type:
				// feat type, class type or monster type.
				if(editedEntry.attributes.containsKey("type") && editedEntry.getType().equals("Feat")){
					String equalTo = editedEntry.attributes.get("type");
					spinnerPosition=0;
					for(int i=0; i< spinnerfeattype.getCount(); i++){
						if(((String)spinnerfeattype.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerfeattype.setSelection(spinnerPosition);
				}

				if(editedEntry.attributes.containsKey("type") && editedEntry.getType().equals("Class")){
					String equalTo = editedEntry.attributes.get("type");
					spinnerPosition=0;
					for(int i=0; i< spinnerclasstype.getCount(); i++){
						if(((String)spinnerclasstype.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerclasstype.setSelection(spinnerPosition);
				}

				if(editedEntry.attributes.containsKey("type") && editedEntry.getType().equals("Monster")){
					String equalTo = editedEntry.attributes.get("type");
					spinnerPosition=0;
					for(int i=0; i< spinnermonstertype.getCount(); i++){
						if(((String)spinnermonstertype.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnermonstertype.setSelection(spinnerPosition);
				}

				// Family applies only to entries of type "Monster".
				if(editedEntry.attributes.containsKey("family") && editedEntry.getType().equals("Monster")){
					String equalTo = editedEntry.attributes.get("family");
					spinnerPosition=0;
					for(int i=0; i< spinnerfamily.getCount(); i++){
						if(((String)spinnerfamily.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerfamily.setSelection(spinnerPosition);
				}

				// School and subschool are applied whatever the entry's type, as long as the
				// attribute is present.
				if(editedEntry.attributes.containsKey("school")){
					String equalTo = editedEntry.attributes.get("school");
					spinnerPosition=0;
					for(int i=0; i< spinnerSpellSchool.getCount(); i++){
						if(((String)spinnerSpellSchool.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerSpellSchool.setSelection(spinnerPosition);
				}

				if(editedEntry.attributes.containsKey("subschool")){
					String equalTo = editedEntry.attributes.get("subschool");
					spinnerPosition=0;
					for(int i=0; i< spinnerSpellsubSchool.getCount(); i++){
						if(((String)spinnerSpellsubSchool.getItemAtPosition(i)).toLowerCase().equals(equalTo.toLowerCase())){
							spinnerPosition = i;
						}
					}
					spinnerSpellsubSchool.setSelection(spinnerPosition);
				}

				// Plain text attributes are copied into their fields directly; missing keys leave
				// the fields empty.
				if(editedEntry.attributes.containsKey("short_description")){
					shortDescEdit.setText(editedEntry.attributes.get("short_description"));
				}

				if(editedEntry.attributes.containsKey("level")){
					levelEdit.setText(editedEntry.attributes.get("level"));
				}
				if(editedEntry.attributes.containsKey("ch")){
					monsterChEdit.setText(editedEntry.attributes.get("ch"));
				}


				//build the text shown in the editor
				ContentIndex.ContentEntry e = editedEntry;
				// e is the same object as editedEntry, so the assignments to e.label below change
				// the loaded entry's label.
				String text = e.label;
				// A null label is treated like the stored value "None", and both cases produce
				// generated text.
				if(e.label==null)e.label="None";
				if(e.label.equals("None")){
					Log.v("spell", "hier komen we dus wel");
					// Equipment and goods without a label get only a cost line built from the
					// "cost" attribute.
					if (e.getType().equals("Equipment") || e.getType().equals("Goods")){
						text ="<b>" + getString(R.string.cost) + ": </b> " + e.attributes.get("cost");
					}else{
						Log.v("spell", "creating link");
						// For other types, the text is a reference phrase with an anchor whose
						// target ends in the title, cut back to the part before any bracket.
						String searchName = e.title;
						// The extra -1 also drops the space before the bracket: "Fireball
						// (Greater)" has "(" at index 9, so substring(0,8) gives "Fireball".
						if(searchName.indexOf("(")!=-1) searchName = searchName.substring(0,searchName.indexOf("(")-1);

						text = getString(R.string.sameasspell)+" <a href='http://fake.com/" +
								searchName+"'>"
								+ e.title + "</a>";
					}
					// The generated text is stored back into the label, so a second build from the
					// same entry would take the labelled branch.
					e.label=text;

				}else{
					// A non-empty label is used as it is for every type except Equipment and
					// Goods, which may get stat lines added below.
					if (e.getType().equals("Equipment") || e.getType().equals("Goods")){
						// Entries marked "Usergen" in reference or extra_reference keep their
						// label unchanged, since their saved text is assumed to already include
						// the stats.
						if((e.attributes.containsKey("reference") && e.attributes.get("reference").equals("Usergen")) || (e.attributes.containsKey("extra_reference") && e.attributes.get("extra_reference").equals("Usergen"))){
							text=e.label;
						}else{
							// Cost is always appended; each later stat line is added only when its
							// attribute is present. Each one starts with a break tag and a bold
							// heading from string resources.
							text  += "</br><b>" + getString(R.string.cost) + ": </b> " + e.attributes.get("cost");
							if(e.attributes.get("dmg_s")!=null)
							text  += "</br><b>" + getString(R.string.damages) + ": </b> " + e.attributes.get("dmg_s");
							if(e.attributes.get("dmg_m")!=null)
							text  += "</br><b>" + getString(R.string.damagem) + ": </b> " + e.attributes.get("dmg_m");
							if(e.attributes.get("weight")!=null)
							text  += "</br><b>" + getString(R.string.Weight) + ": </b> " + e.attributes.get("weight");
							if(e.attributes.get("critical")!=null)
							text  += "</br><b>" + getString(R.string.Critical) + ": </b> " + e.attributes.get("critical");
							if(e.attributes.get("armor_shield_bonus")!=null)
							text  += "</br><b>" + getString(R.string.ASB) + ": </b> " + e.attributes.get("armor_shield_bonus");
							if(e.attributes.get("maximum_dex_bonus")!=null)
							text  += "</br><b>" + getString(R.string.MDB) + ": </b> " + e.attributes.get("maximum_dex_bonus");
							if(e.attributes.get("armor_check_penalty")!=null)
							text  += "</br><b>" + getString(R.string.ACP) + ": </b> " + e.attributes.get("armor_check_penalty");
							if(e.attributes.get("arcane_spell_failure_chance")!=null)
							text  += "</br><b>" + getString(R.string.Arcanespellfailure) + ": </b> " + e.attributes.get("arcane_spell_failure_chance");

						}
					}
				}

				// The wrapped text replaces the editor contents, including any template; the
				// template flag has already been set to false above.
				String summary = "<html><body>"+text+"</body></html>";
				fullTextEditor.setHtml(summary);


			}


		}

	}

	/**
	 * Nothing is inflated; returning true still lets the menu be shown, so the action bar holds
	 * only the up arrow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}

	/**
	 * Only the up arrow is handled here; all other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Handle item selection
		switch (item.getItemId()) {
			// Up closes the screen without saving, so unsaved form contents are lost.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}




}
