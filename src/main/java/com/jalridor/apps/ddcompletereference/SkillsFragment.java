/*
 * Shows and edits the skill sheet of one character as a vertical list of inflated rows. Each row
 * holds a skill name, a chosen ability, that ability's modifier, ranks, a misc bonus and a
 * computed total. onCreate takes the character id from the arguments and opens the database, and
 * onCreateView then loads the stored rows, or a default set when none exist. Edits to ranks, misc
 * or the ability recompute the row total in place, and a die button rolls a d20 check against that
 * total. When the fragment stops, every row still in the list is written back, replacing what was
 * stored for that character.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SkillsFragment extends android.support.v4.app.Fragment {

    /**
     * Opened in onCreate. loadSkills reopens and closes it around its query, and saveSkills writes
     * through it.
     */
    private DndDatabase database = null;
    /**
     * Kept as text because it comes from the "item_id" argument. It stays "-1" when that argument
     * is absent, and it is parsed to an int for every load and save.
     */
    private String characterId = "-1";
    private LinearLayout rootView;
    /**
     * The container of skill rows. addSkillRow and saveSkills look it up again from rootView
     * before use, so it is only valid after onCreateView has inflated the layout.
     */
    private LinearLayout skillList;
    /**
     * The entry looked up by characterId. Its attributes supply the ability scores read by
     * updateModifier, and while it is null no modifier is written.
     */
    private ContentIndex.ContentEntry character;

    /**
     * Index i follows the spinner order Str, Con, Dex, Int, Wis, Cha, and any other index falls
     * back to the strength score. The modifier is floor((score - 10) / 2): a score of 15 gives
     * floor(2.5) = 2, and a score of 7 gives floor(-1.5) = -2. A missing key or an empty score
     * leaves the field as it was. A score that does not parse prints a stack trace and also leaves
     * the field unchanged.
     */
    private void updateModifier(int i, final TextView modifier) {
        if (character != null) {
            String key = "str_score";
            if (i == 0) key = "str_score";
            if (i == 1) key = "con_score";
            if (i == 2) key = "dex_score";
            if (i == 3) key = "int_score";
            if (i == 4) key = "wis_score";
            if (i == 5) key = "cha_score";

            if (character.attributes.containsKey(key)) {
                try {
                    String s = character.attributes.get(key);
                    if (!s.equals("")) {
                        s = "" + (int) (Math.floor((Integer.parseInt(s) - 10.0f) / 2.0f));
                        modifier.setText(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a row without taking focus, as done when loading stored or default skills.
     */
    private void addSkill (String name, String total, String ability, String ranks, String misc) {
        addSkillRow(name, total, ability, ranks, misc, false);
    }

    /**
     * Builds one row from stored text values and appends it at the end of the list. The total is
     * shown as given, but it is replaced by ranks + modifier + misc when all three parse as
     * integers. The listeners wired here keep that sum current as the user edits the row.
     */
    private void addSkillRow (String name, String total, String ability, String ranks, String misc, boolean setFocus) {
        skillList = (LinearLayout) rootView.findViewById(R.id.expandablelayout);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View row = inflater.inflate(R.layout.skill, skillList, false);
        Button removeButton = (Button) row.findViewById(R.id.buttonremove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is two levels above the button, so the confirmed dialog removes that
                // ancestor from the list. Once removed, the row is no longer seen by saveSkills.
                final View parentRow = (View) v.getParent().getParent();
                final ViewGroup parent = (ViewGroup) parentRow.getParent();
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setIcon(R.drawable.ic_del).setPositiveButton("Delete",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        parent.removeView(parentRow);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();

                alert.show();
            }
        });
        final AutoCompleteTextView EditName = (AutoCompleteTextView) row.findViewById(R.id.EditName);
        // Suggestions come from the database's skill names, and a threshold of 1 offers them after
        // the first typed character.
        String[] skillNames = database.getSkillNames();
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, skillNames);
        EditName.setThreshold(1);
        EditName.setAdapter(adapter);
        EditName.setText(name);

        final TextView TextTotal = (TextView) row.findViewById(R.id.TextTotal);
        Spinner spinner = (Spinner) row.findViewById(R.id.SpinnerAbility);
        final TextView abilityMod = (TextView) row.findViewById(R.id.EditAbility);
        final EditText Ranks = (EditText) row.findViewById(R.id.EditRanks);
        final EditText Misc = (EditText) row.findViewById(R.id.EditMisc);

        // The order of these labels sets the spinner positions that updateModifier maps to scores,
        // so the two must change together.
        List<String> list = new ArrayList<String>();
        list.add("Str");
        list.add("Con");
        list.add("Dex");
        list.add("Int");
        list.add("Wis");
        list.add("Cha");

        Button buttonD20 = (Button) row.findViewById(R.id.buttonD20);
        // The tag carries the name field, so the click handler reads the skill name as it is at
        // roll time.
        buttonD20.setTag(EditName);
        buttonD20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String skill = ((AutoCompleteTextView) view.getTag()).getText().toString();
                Random rand = new Random();
                // nextInt(20) gives 0 to 19, so the roll is 1 to 20. If the total text is not an
                // integer, such as an empty total, the roll alone is the result. A roll of 13 with
                // a total of 7 shows 13+7 = 20.
                int result = rand.nextInt(20) + 1;
                int total = result;
                try {
                    total = result + Integer.parseInt(TextTotal.getText().toString());
                } catch (Exception e) {

                }
                AlertDialog alert = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.skill_check) + skill)
                        .setMessage(result + "+" + TextTotal.getText().toString() + " = " + total)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.ic_dice).show();
            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The modifier field is rewritten first, since the sum reads it back. If ranks or
                // misc do not parse, the old total stays.
                updateModifier(i, abilityMod);
                try {
                    // The total follows the new modifier, by the same rule as the watchers below.
                    int total = Integer.parseInt(Ranks.getText().toString()) + Integer.parseInt(abilityMod.getText().toString()) + Integer.parseInt(Misc.getText().toString());
                    TextTotal.setText("" + total);
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // We'll not do anything here
            }
        });
        // Ranks and misc are filled before their watchers are attached, so these initial values do
        // not trigger a recompute. The sum is computed explicitly below instead.
        Ranks.setText(ranks);
        Misc.setText(misc);
        TextTotal.setText(total);
        // Only the six exact labels select an item. Any other value, such as the empty string from
        // the add button, leaves the spinner and the modifier at their defaults.
        if (ability.equals("Str")) {
            spinner.setSelection(0);
            updateModifier(0, abilityMod);
        }
        if (ability.equals("Con")) {
            spinner.setSelection(1);
            updateModifier(1, abilityMod);
        }
        if (ability.equals("Dex")) {
            spinner.setSelection(2);
            updateModifier(2, abilityMod);
        }
        if (ability.equals("Int")) {
            spinner.setSelection(3);
            updateModifier(3, abilityMod);
        }
        if (ability.equals("Wis")) {
            spinner.setSelection(4);
            updateModifier(4, abilityMod);
        }
        if (ability.equals("Cha")) {
            spinner.setSelection(5);
            updateModifier(5, abilityMod);
        }
        // With ranks 4, modifier 2 and misc 1, the total becomes 7. Any parse failure keeps the
        // total passed in.
        try {
            int ran = Integer.parseInt(ranks);
            int mis = Integer.parseInt(misc);
            TextTotal.setText("" + (ran + Integer.parseInt(abilityMod.getText().toString()) + mis));
        } catch (Exception e) {

        }
        Ranks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Uses the edited text directly. Clearing the field makes the parse fail and
                    // leaves the previous total shown.
                    int total = Integer.parseInt(editable.toString()) + Integer.parseInt(abilityMod.getText().toString()) + Integer.parseInt(Misc.getText().toString());
                    TextTotal.setText("" + total);
                } catch (Exception e) {

                }
            }
        });
        Misc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Same sum as the ranks watcher, here with the edited misc text. An empty or
                    // partial value such as "-" keeps the previous total.
                    int mis = Integer.parseInt(editable.toString());
                    int ability = Integer.parseInt(abilityMod.getText().toString());
                    int total = Integer.parseInt(Ranks.getText().toString()) + ability + mis;
                    TextTotal.setText("" + total);
                } catch (Exception e) {

                }
            }
        });
        // Only rows added through the add button ask for focus on their name field.
        if (setFocus) EditName.requestFocus();
        skillList.addView(row);
    }

    /**
     * Replaces the character's stored skills. All existing entries are deleted first, then one
     * entry is inserted per row in the order shown, so rows removed from the list disappear from
     * storage. Each child of the list is expected to be a row layout holding the fields looked up
     * below.
     */
    private void saveSkills(int characterId) {
        database.deleteSkills(characterId);
        // Now save all skills
        skillList = (LinearLayout) rootView.findViewById(R.id.expandablelayout);
        for (int i = 0, count = skillList.getChildCount(); i < count; i++) {
            LinearLayout nLayout = (LinearLayout) skillList.getChildAt(i);

            EditText EditName = (EditText) nLayout.findViewById(R.id.EditName);
            TextView TextTotal = (TextView) nLayout.findViewById(R.id.TextTotal);
            Spinner spinner = (Spinner) nLayout.findViewById(R.id.SpinnerAbility);
            EditText Ranks = (EditText) nLayout.findViewById(R.id.EditRanks);
            // The ability is stored as its spinner label, which addSkillRow matches against on
            // reload.
            String ability = spinner.getSelectedItem().toString();
            EditText Misc = (EditText) nLayout.findViewById(R.id.EditMisc);

            database.insertSkill(
                    characterId,
                    EditName.getText().toString(),
                    TextTotal.getText().toString(),
                    ability,
                    Ranks.getText().toString(),
                    Misc.getText().toString()
            );
        }
    }

    /**
     * Reads the character's rows sorted by name and adds one row each. When no rows exist, a
     * default set of 23 skills with ranks and misc of 0 is added and a toast reports it. Their
     * empty total is recomputed by addSkillRow when the modifier field holds an integer.
     */
    private void loadSkills(int characterId) {
        database.reopenDatabase();

        int counter = 0;
        String selectQuery = "SELECT * FROM player_skills WHERE character=" + characterId + " ORDER BY name";
        Cursor cursor = database.getDatabase().rawQuery(selectQuery, null);

        // No misc column is read. Misc comes out of the ranks column below.
        int columnIndexName = cursor.getColumnIndex("name");
        int columnIndexTotal = cursor.getColumnIndex("total");
        int columnIndexAbility = cursor.getColumnIndex("ability");
        int columnIndexRanks = cursor.getColumnIndex("ranks");
        if (cursor.moveToFirst()) {
            do {
                counter++;
                String ranks = "0";
                String misc = "0";
                // ranks and misc are stored in one column, separated by "-sepa-"
                String[] parts = cursor.getString(columnIndexRanks).split("-sepa-");
                // A value without the separator gives one part, so misc stays "0". For example,
                // "3-sepa-1" gives ranks 3 and misc 1.
                if (parts.length>1) misc = parts[1];
                // A value that is only the separator splits into no parts, so reading parts[0]
                // throws and ranks stays "0".
                try {
                    ranks = parts[0];
                } catch (Exception e) {

                }

                addSkill(
                        cursor.getString(columnIndexName),
                        cursor.getString(columnIndexTotal),
                        cursor.getString(columnIndexAbility),
                        ranks,
                        misc
                );
            } while (cursor.moveToNext());
        }
        cursor.close();

        database.close();

        if (counter==0) {
            addSkill("Appraise","","Int","0","0");
            addSkill("Balance","","Dex","0","0");
            addSkill("Bluff","","Cha","0","0");
            addSkill("Climb","","Str","0","0");
            addSkill("Diplomacy","","Cha","0","0");
            addSkill("Disguise","","Cha","0","0");
            addSkill("Escape Artist","","Dex","0","0");
            addSkill("Forgery","","Int","0","0");
            addSkill("Gather Information","","Cha","0","0");
            addSkill("Heal","","Wis","0","0");
            addSkill("Hide","","Dex","0","0");
            addSkill("Intimidate","","Cha","0","0");
            addSkill("Jump","","Str","0","0");
            addSkill("Listen","","Wis","0","0");
            addSkill("Move Silently","","Dex","0","0");
            addSkill("Ride","","Dex","0","0");
            addSkill("Search","","Int","0","0");
            addSkill("Sense Motive","","Wis","0","0");
            addSkill("Sleight of Hand","","Dex","0","0");
            addSkill("Spot","","Wis","0","0");
            addSkill("Survival","","Wis","0","0");
            addSkill("Swim","","Str","0","0");
            addSkill("Use Rope","","Dex","0","0");
            Toast.makeText(getActivity(), getString(R.string.addedSkills), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        rootView = (LinearLayout) pInflater.inflate(R.layout.skillsheet, pContainer, false);
        // Rows are loaded before the add button is wired, using the id fixed in onCreate.
        loadSkills(Integer.parseInt(characterId));

        Button addSkillInput = (Button) rootView.findViewById(R.id.buttonAddSkill);
        addSkillInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a blank row with ranks and misc of 0, which takes focus so the name can be
                // typed.
                addSkillRow("", "", "", "0", "0", true);
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "item_id" argument, the id stays "-1" and character stays null, so no
        // modifiers are filled in.
        if (getArguments().containsKey("item_id")) {
            characterId = getArguments().getString("item_id");
            character = ContentIndex.entriesByName.get(characterId);
            Log.v("skills", "Loaded character " + character.title);
        }
        database = new DndDatabase(getActivity());
    }

    /**
     * Public entry point for saving, also run from onStop. It uses the same parsed id that loading
     * used.
     */
    public void save() {
        int id = Integer.parseInt(characterId);
        saveSkills(id);
        Log.v("skill stats", "Saved!");
    }

    @Override
    public void onStop() {
        // Skills are saved before super.onStop() runs.
        save();
        super.onStop();
    }
}
