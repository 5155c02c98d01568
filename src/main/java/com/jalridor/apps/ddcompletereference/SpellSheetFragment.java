/*
 * Edits one character's spell list, shown as sections ("Custom spells" and "Spells level N") of
 * rows inside a LinearLayout in a ScrollView. onCreate reads the character id from the arguments
 * and opens DndDatabase. onCreateView rebuilds the rows from the database, fills the class and
 * caster-level spinners, and wires the add button. That button searches spells and either adds an
 * unmatched name directly or opens a multi-choice picker. The row views themselves hold the list
 * in memory: each row keeps its spell id in a TextView whose tag is its section key. saveSettings,
 * called from onStop, stores spells-per-day in the character attributes and rewrites the
 * character's spells from those views.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

public class SpellSheetFragment extends android.support.v4.app.Fragment
{

    // data
    private DndDatabase spellDb = null;
    /**
     * Root view. Every lookup of the section container goes through it, so it must be inflated by
     * onCreateView before any row is added or saved.
     */
    private ScrollView scrollView;
    private EditText spellsPerDayEdit;
    private ContentIndex.ContentEntry character;
    /**
     * Parsed with Integer.parseInt on every load and save. "-1" stays when the arguments carry no
     * "item_id".
     */
    private String characterId = "-1"; // for spells
    /**
     * Parallel arrays from the last search. The same index names, checks, identifies and sources
     * one spell. They are replaced on each search and read by the picker.
     */
    private String[] spellNames = null;
    private String[] spellSources = null;
    private boolean[] spellChecked = null;
    private int[] spellIds = null;

    private LinearLayout spellContainer;

    // this will add a "row" to the spells part
    private void addSpellRow(String name, String id, int level, String source, boolean sort)
    {
        // The level parameter fills the amount field, and source is the section key: a level
        // number as text, or "-2" for custom. When sort is true the row is appended in order, as
        // loadSpells does after adding each header. When it is false, the row is placed under its
        // matching header.
        spellContainer = (LinearLayout) scrollView.findViewById(R.id.expandablelayout);
        View curView = getActivity().getLayoutInflater().inflate(
                R.layout.spell, spellContainer, false);

        // remove button
        Button removeButton = (Button) curView.findViewById(R.id.buttonremove);
        removeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // The button sits two levels below the row's root, and that root is what gets
                // removed. The database only changes on the next save.
                final View currentView = (View) v.getParent().getParent();
                final ViewGroup parent = (ViewGroup) currentView.getParent();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setIcon(R.drawable.ic_del)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                parent.removeView(currentView);
                                dialog.dismiss();
                            }

                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).create().show();

            }
        });
        // amount
        EditText amountEdit = (EditText) curView.findViewById(R.id.editTextAmount);
        amountEdit.setText(level + "");

        // Name
        TextView nameText = (TextView) curView.findViewById(R.id.testName);
        nameText.setText(name);

        // id
        TextView idText = (TextView) curView.findViewById(R.id.editID);
        idText.setText(id);
        // The section key rides on the id view's tag. saveSpellsToDb stores it as the spell's
        // level.
        idText.setTag(source);


        // Open button
        Button openButton = (Button) curView.findViewById(R.id.buttonOpen);
        // The open button carries the id view, so the click reads the id shown at that moment.
        openButton.setTag(idText);
        openButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // find the id
                TextView content = (TextView) v.getTag();
                spellDb.showDetailDialogAlt(getActivity(), content.getText().toString(), "spell");
            }
        });
        // Id "-1" marks a row with no database spell, so there is no detail to open. INVISIBLE
        // keeps the row layout aligned.
        if (id.equals("-1")) {
            openButton.setVisibility(View.INVISIBLE);
        }

        if (sort)
        {
            spellContainer.addView(curView);
            return;
        }

        // find the appropriate section and add it here
        int curChildCount = spellContainer.getChildCount();
        // Children are rows and headers mixed together. Headers are recognised by the
        // R.id.separator id and matched by their title text.
        for (int i = 0; i < curChildCount; i++)
        {
            LinearLayout curChild = (LinearLayout) spellContainer.getChildAt(i);
            if (curChild.getId() == R.id.separator)
            {
                // check name
                TextView editName = (TextView) curChild.findViewById(R.id.editName);
                String label = "Spells level " + source;
                // Custom rows (source "-2") go under the header titled "Custom spells" instead of
                // a level title.
                if (editName.getText().toString().equals("Custom spells") && source.equals("-2"))
                {
                    // Inserting at i + 1 places the row right after its header. Spells added later
                    // therefore appear above earlier ones in that section.
                    spellContainer.addView(curView, i + 1);
                    return;
                }
                if (editName.getText().toString().equals(label))
                {
                    spellContainer.addView(curView, i + 1);

                    return;
                }
            }
        }
        // make a separator if we leave here
        String separator = "Spells level " + source;
        if (source.equals("-2"))
        {
            separator = "Custom spells";
        }
        addSeparator(separator);
        spellContainer.addView(curView);
    }

    // show a dialog to pick a spell.
    private void showSpellPicker()
    {

        // now we have to make up a dialog..
        final AlertDialog spellPicker = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pickspell))
                .setMultiChoiceItems(spellNames, spellChecked,
                        new DialogInterface.OnMultiChoiceClickListener()
                {
                    // Left empty because setMultiChoiceItems already writes each tap into the
                    // spellChecked array, which the OK handler reads.
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked)
                    {

                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // add items from adaptor if they're checked.

                        if (spellNames != null)
                        {
                            for (int i = 0; i < spellNames.length; i++)
                            {
                                if (spellChecked[i])
                                {
                                    // Picked spells start with amount 0 and are filed under their
                                    // search source through the header lookup.
                                    addSpellRow(spellNames[i], spellIds[i] + "", 0, spellSources[i], false);

                                }
                            }
                        }
                    }
                })
                .setNeutralButton("Select all",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).create();
        // getButton only returns the button once the dialog is shown, so the handler can be
        // swapped only after show().
        spellPicker.show();
        // replace the neutral button's handler so the dialog stays open
        spellPicker.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // check all items
                ListView view = spellPicker.getListView();
                if (view != null)
                {

                    for (int i = 0; i < view.getCount(); i++)
                    {
                        view.setItemChecked(i, true);
                        // setItemChecked updates the list but does not go through the multi-choice
                        // listener path, so the array is set too, keeping OK consistent.
                        spellChecked[i] = true;
                    }
                }
            }
        });
    }

    private void addSeparator(String title)
    {
        // find the lay out and a the header
        spellContainer = (LinearLayout) scrollView.findViewById(R.id.expandablelayout);
        // Headers are inflated from R.layout.separator and always appended at the bottom of the
        // container.
        View curView = getActivity().getLayoutInflater().inflate(
                R.layout.separator, spellContainer, false);


        TextView text = (TextView) curView.findViewById(R.id.editName);
        text.setText(title);
        spellContainer.addView(curView);
    }

    private void saveSpellsToDb(int characterid)
    {
        // for each row save it!
        spellDb.deleteSpells(characterid);
        spellContainer = (LinearLayout) scrollView.findViewById(R.id.expandablelayout);
        int count = spellContainer.getChildCount();
        for (int i = 0; i < count; i++)
        {
            LinearLayout currentView = (LinearLayout) spellContainer.getChildAt(i);
            if (currentView.getId() != R.id.separator)
            {
                // get the values
                EditText amount = (EditText) currentView.findViewById(R.id.editTextAmount);
                TextView name = (TextView) currentView.findViewById(R.id.testName);
                TextView ID = (TextView) currentView.findViewById(R.id.editID);
                // The tag holds the section key set in addSpellRow: a level number, or "-2" for
                // custom rows.
                String level = (String) ID.getTag();


                // The amount is saved as the raw field text, whatever the user typed.
                spellDb.insertSpell(characterid, name.getText().toString(), ID.getText().toString(), amount.getText().toString(), level);
            }
        }
    }

    private void loadSpells(int characterid)
    {
        // Reopened here and closed at the end of the method, so the database is only held open
        // while rows are built.
        spellDb.reopenDatabase();
        SQLiteDatabase sql = spellDb.getDatabase();
        // load the custom spells
        Cursor cSpells = sql.rawQuery(
                "SELECT *  FROM player_spells WHERE character=" + characterid + " AND spellid=-1", null);
        int spellname_ci = cSpells.getColumnIndex("name");
        int sid_ci = cSpells.getColumnIndex("spellid");
        if (cSpells.moveToFirst())
        {
            addSeparator("Custom spells");
            do
            {
                // stored name is "name-sepa-amount", optionally followed by "-sepa-level"
                String stored = cSpells.getString(spellname_ci);
                // "Fireball-sepa-3" gives amount 3. A second part of "true" or "1" gives 1. An
                // unparseable or missing part leaves 0.
                String[] parts = stored.split("-sepa-");
                int amount = 0;
                if (parts.length > 1)
                {
                    if(parts[1].equals("true") || parts[1].equals("1"))
                    {
                        amount = 1;
                    }
                    else
                    {
                        try
                        {

                            amount = Integer.parseInt(parts[1]);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }


                // need to make up a set of childs..
                addSpellRow(parts[0], cSpells.getString(sid_ci), amount, "-2", true);


            } while (cSpells.moveToNext());
        }
        cSpells.close();

        // list the known spells by level
        for (int i = 0; i < 10; i++)
        {

            // For each level 0..9, the pattern matches spells whose level text contains a space
            // followed by the digit i. The same spell can therefore come back for several values
            // of i.
            cSpells = sql.rawQuery("SELECT player_spells.name as spellname, spell.level as level, spellid  FROM player_spells,spell WHERE character=" + characterid + " AND spell.id=player_spells.spellid AND level LIKE '% " + i + "%'", null);
            spellname_ci = cSpells.getColumnIndex("spellname");
            sid_ci = cSpells.getColumnIndex("spellid");


            if (cSpells.moveToFirst())
            {
                // add a section header for this level
                String header = "Spells level " + i;
                addSeparator(header);
                do
                {
                    String stored = cSpells.getString(spellname_ci);
                    String[] parts = stored.split("-sepa-");
                    int amount = 0;
                    if (parts.length > 1)
                    {
                        if(parts[1].equals("true") || parts[1].equals("1"))
                        {
                            amount = 1;
                        }
                        else
                        {
                            try
                            {
                                amount = Integer.parseInt(parts[1]);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }

                    boolean put = false;
                    // does the stored level match this section?
                    if (parts.length > 2)
                    {
                        // A third name part filters duplicates. "Bless-sepa-2-sepa-1" is placed
                        // only in section 1, while a third part of "-1" or no third part places
                        // the spell in every section that matched.
                        if (parts[2].equals(i + "") || parts[2].equals("-1"))
                        {
                            put = true;
                        }
                    }
                    else
                    {
                        put = true;
                    }

                    if (put)
                    {
                        // need to make up a set of childs..
                        addSpellRow(parts[0], cSpells.getString(sid_ci), amount, i + "", true);
                    }

                } while (cSpells.moveToNext());
            }
            cSpells.close();
        }
        spellDb.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        scrollView = (ScrollView) inflater.inflate(
                R.layout.spellsheet, container, false);
        spellsPerDayEdit = (EditText) scrollView.findViewById(R.id.editSpellsPerDay);
        // Spells-per-day comes from the character's attribute map, and saveSettings writes it back
        // there.
        if (character != null && character.attributes.containsKey("spellsperday"))
        {
            spellsPerDayEdit.setText(character.attributes.get("spellsperday"));
        }

        // fill with some previous information
        loadSpells(Integer.parseInt(characterId));


        // fill the class spinner
        String[] classnames = spellDb.getLocalizedClassNames();
        final Spinner classSpin = (Spinner) scrollView.findViewById(R.id.SpinnerLevel);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, classnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpin.setAdapter(adapter);

        // caster levels
        String[] casterlevels = spellDb.getCasterLevels();
        final Spinner levelspin = (Spinner) scrollView.findViewById(R.id.SpinnerLevelNumber);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, casterlevels);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelspin.setAdapter(adapter2);

        final EditText spellText = (EditText) scrollView.findViewById(R.id.editNameSpell);
        Button addSpells = (Button) scrollView.findViewById(R.id.buttonAddSpell);

        addSpells.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                String text = spellText.getText().toString();
                // The result array holds names at index 0, ids at 1, checked flags at 2 and
                // sources at 3, matching the casts below.
                Object[] result = spellDb.searchSpellsByLevel(text, classSpin.getSelectedItem().toString(), levelspin.getSelectedItem().toString());

                spellNames = (String[]) result[0];
                spellChecked = (boolean[]) result[2];
                spellIds = (int[]) result[1];
                spellSources = (String[]) result[3];

                // The typed text was already read into text, so the field can be cleared before
                // the branch uses that text.
                spellText.setText("");
                if (spellNames.length == 0)
                {
                    // no match found, add it as an entry without a spell id
                    String source = levelspin.getSelectedItem().toString();
                    // The "Custom" choice maps to key "-2". Any other selection files the row
                    // under that level's section.
                    if (source.equals("Custom"))
                    {
                        source = "-2";
                    }
                    addSpellRow(text, "-1", 0, source, false);
                }
                else
                {
                    // let the user pick from the matches
                    showSpellPicker();
                }
            }
        });

        return scrollView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without "item_id", characterId stays "-1"; the database is created either way.
        if (getArguments().containsKey("item_id"))
        {
            // The id is also the key into ContentIndex.entriesByName, from which the character's
            // attributes and title come.
            characterId = getArguments().getString("item_id");
            character = ContentIndex.entriesByName.get(characterId);

            Log.v("feats", "Loaded character " + character.title);

        }
        // Created on every onCreate, before onCreateView uses it to load rows.
        spellDb = new DndDatabase(getActivity());
    }

    public void saveSettings()
    {
        if (spellsPerDayEdit != null && character != null)
        {
            // Removing before put leaves one value for the key, taken from the field text.
            character.attributes.remove("spellsperday");
            character.attributes.put("spellsperday", spellsPerDayEdit.getText().toString());
        }
        // save the running totals!
        saveSpellsToDb(Integer.parseInt(characterId));
        Log.v("spells stats", "Saved!");
    }

    @Override
    public void onStop()
    {
        // Saves each time the fragment stops, so edits persist without an explicit save action.
        saveSettings();
        super.onStop();
    }


}
