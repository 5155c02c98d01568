/*
 * Shows and edits a character's attack values (base attack, melee, range, grapple) and a list of
 * weapon and armour rows, all inflated into one container with id expandablelayout. onCreate picks
 * the character from ContentIndex.entriesByName by the "item_id" argument and opens a DndDatabase.
 * onCreateView fills the four fields from the character's attributes, then calls loadAttacks,
 * which rebuilds each stored player_equip row through addWeapon or addArmour. On pause, saveStats
 * writes the four values back into the character's attribute map, and saveAttacks clears the
 * character's stored equipment and reinserts one record per row on screen. rootView must be set by
 * onCreateView before any row method runs.
 */
package com.jalridor.apps.ddcompletereference;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * Character sheet page with the attack values and the weapons and armour of a character.
 */
public class AttackFragment extends Fragment {

    /**
     * Attack value fields stay null until onCreateView; saveStats tests baseAttackInput to tell
     * whether the view exists yet.
     */
    private EditText baseAttackInput;
    private EditText meleeInput;
    private EditText rangeInput;
    private EditText grapleInput;

    /**
     * Row container, looked up again from rootView by each row method, so it is only usable after
     * onCreateView.
     */
    private LinearLayout attackList;

    /**
     * Stays null without an "item_id" argument, and then saveStats stores neither the values nor
     * the rows.
     */
    private ContentIndex.ContentEntry character;
    private DndDatabase database = null;
    /**
     * Kept as text and passed through Integer.parseInt on every load and save, so a non-numeric
     * item_id throws NumberFormatException there.
     */
    private String characterId = "-1";
    private LinearLayout rootView;

    /**
     * Inflates one weapon row, prefills it and appends it; loadAttacks passes stored columns,
     * while the add button passes six empty strings for a blank row.
     */
    private void addWeapon(String name, String type, String attack, String damage, String critical, String notes) {

        attackList = (LinearLayout) this.rootView.findViewById(R.id.expandablelayout);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // attachToRoot is false, so the row takes its layout params from attackList but joins it
        // only through addView at the end.
        final View weaponView = inflater.inflate(R.layout.weapon, attackList, false);

        Button button = (Button) weaponView.findViewById(R.id.buttonremove);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The remove button sits two parents below the row root; a change to the nesting
                // in R.layout.weapon would remove the wrong view.
                View layout = (View) v.getParent().getParent();
                ViewGroup group = (ViewGroup) layout.getParent();
                group.removeView(layout);
            }
        });

        final AutoCompleteTextView nameInput = (AutoCompleteTextView) weaponView.findViewById(R.id.nameweapon);
        // Names are queried from the database for every row added; a threshold of 1 shows
        // suggestions after one typed character.
        String[] items   = this.database.getWeaponNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, items);
        nameInput.setThreshold(1);
        nameInput.setAdapter(adapter);
        final EditText attackbonus = (EditText) weaponView.findViewById(R.id.Editattackbonus);
        final EditText weapondmg = (EditText) weaponView.findViewById(R.id.Editdamage);
        final EditText weaponcritical = (EditText) weaponView.findViewById(R.id.Editcritical);
        final EditText weaponnotes = (EditText) weaponView.findViewById(R.id.EditNotes);
        attackbonus.setText(attack);
        weapondmg.setText(damage);
        weaponcritical.setText(critical);
        weaponnotes.setText(notes);

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // Picking a suggestion looks the equipment up by its name and overwrites damage,
                // critical and notes only for values that are present; the attack bonus and type
                // keep what was typed.
                String selection = adapter.getItem(position).toString();

                ContentIndex.ContentEntry equipment = database.getEquipment(selection);

                if (equipment.attributes.containsKey("dmg_m")) {
                    weapondmg.setText(equipment.attributes.get("dmg_m"));
                }

                if (equipment.attributes.containsKey("critical")) {
                    weaponcritical.setText(equipment.attributes.get("critical"));
                }

                // A null or empty label leaves the notes field as it was.
                if ( (equipment.label != null) && (!equipment.label.isEmpty()) ) {
                    weaponnotes.setText(equipment.label);
                }

            }
        });

        final AutoCompleteTextView typeInput = (AutoCompleteTextView) weaponView.findViewById(R.id.weapontype);
        String[] items2   = this.database.getWeaponTypes();
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, items2);
        typeInput.setThreshold(1);
        typeInput.setAdapter(adapter2);

        nameInput.setText(name);
        typeInput.setText(type);

        //then focus the weapon name
        nameInput.requestFocus();

        // The row becomes visible and part of what saveAttacks reads only after this addView.
        attackList.addView(weaponView);

    }

    /**
     * Builds an armour row in the same way as addWeapon, but from R.layout.armor; the fields
     * shared by id hold armour values.
     */
    private void addArmour(String name, String type, String attack, String damage, String critical, String notes) {

        attackList = (LinearLayout) this.rootView.findViewById(R.id.expandablelayout);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View armorView = inflater.inflate(R.layout.armor, attackList, false);

        //X button
        Button button = (Button) armorView.findViewById(R.id.buttonremove);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View layout = (View) v.getParent().getParent();
                ViewGroup group = (ViewGroup) layout.getParent();
                group.removeView(layout);
            }
        });
        //end X button

        //Pick armour
        final AutoCompleteTextView nameInput = (AutoCompleteTextView) armorView.findViewById(R.id.name);
        String[] items   = this.database.getArmorNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, items);
        // Armour names need two typed characters before suggestions appear, unlike one for weapon
        // names.
        nameInput.setThreshold(2);
        nameInput.setAdapter(adapter);


        final AutoCompleteTextView typeInput = (AutoCompleteTextView) armorView.findViewById(R.id.armourtype);
        String[] items2  = this.database.getArmorSubcategories();
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, items2);
        typeInput.setThreshold(1);
        typeInput.setAdapter(adapter2);

        nameInput.setText(name);
        typeInput.setText(type);

        final EditText Editattackbonus = (EditText) armorView.findViewById(R.id.Editattackbonus);
        final EditText Editdamage = (EditText) armorView.findViewById(R.id.Editdamage);
        final EditText Editcritical = (EditText) armorView.findViewById(R.id.Editcritical);
        final EditText weapnotes = (EditText) armorView.findViewById(R.id.EditNotes);
        Editattackbonus.setText(attack);
        Editdamage.setText(damage);
        Editcritical.setText(critical);
        weapnotes.setText(notes);

        nameInput.requestFocus();

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                String selection = adapter.getItem(position).toString();
                ContentIndex.ContentEntry armour = database.getEquipment(selection);

                // Field reuse: the attack-bonus field gets armor_shield_bonus, the damage field
                // maximum_dex_bonus and the critical field arcane_spell_failure_chance.
                if (armour.attributes.containsKey("armor_shield_bonus")) {
                    Editattackbonus.setText(armour.attributes.get("armor_shield_bonus"));
                }

                if (armour.attributes.containsKey("maximum_dex_bonus")) {
                    Editdamage.setText(armour.attributes.get("maximum_dex_bonus"));
                }

                if (armour.attributes.containsKey("arcane_spell_failure_chance")) {
                    Editcritical.setText(armour.attributes.get("arcane_spell_failure_chance"));
                }

                // As for weapons, a null or empty label keeps the current notes.
                if ( (armour.label != null) && (!armour.label.isEmpty()) ) {
                    weapnotes.setText(armour.label);
                }

            }
        });

        attackList.addView(armorView);

    }

    /**
     * Replaces the stored equipment: deleteEquipment runs first, then the rows are reinserted in
     * screen order, so rows removed on screen are not written again.
     */
    private void saveAttacks(int ID) {

        //delete all entries of this character
        this.database.deleteEquipment(ID);

        attackList = (LinearLayout) this.rootView.findViewById(R.id.expandablelayout);
        int count = attackList.getChildCount();

        for (int i = 0; i < count; i++) {

            // Every child of the container must be a LinearLayout or this cast throws
            // ClassCastException.
            LinearLayout view = (LinearLayout) attackList.getChildAt(i);

            TextView weapon_or_armor = (TextView) view.findViewById(R.id.textWEAPONORARMOR);
            // The hidden kind marker decides the insert call; any text other than "weapon" is
            // saved as armour through insertSecondaryEquip.
            String code = weapon_or_armor.getText().toString();

            if (code.equals("weapon")) {

                AutoCompleteTextView nameweapon = (AutoCompleteTextView) view.findViewById(R.id.nameweapon);
                // The type field is an AutoCompleteTextView, which extends EditText, so this cast
                // succeeds.
                EditText weapontype = (EditText) view.findViewById(R.id.weapontype);
                EditText attack = (EditText) view.findViewById(R.id.Editattackbonus);
                EditText dmg = (EditText) view.findViewById(R.id.Editdamage);
                EditText critical = (EditText) view.findViewById(R.id.Editcritical);
                EditText notes = (EditText) view.findViewById(R.id.EditNotes);

                this.database.insertEquip(ID,
                        nameweapon.getText().toString(),
                        weapontype.getText().toString(),
                        attack.getText().toString(),
                        dmg.getText().toString(),
                        critical.getText().toString(),
                        notes.getText().toString()
                );

            } else {

                AutoCompleteTextView name = (AutoCompleteTextView) view.findViewById(R.id.name);
                EditText armourtype = (EditText) view.findViewById(R.id.armourtype);
                EditText attack = (EditText) view.findViewById(R.id.Editattackbonus);
                EditText dmg = (EditText) view.findViewById(R.id.Editdamage);
                EditText critical = (EditText) view.findViewById(R.id.Editcritical);
                EditText notes = (EditText) view.findViewById(R.id.EditNotes);

                this.database.insertSecondaryEquip(ID,
                        name.getText().toString(),
                        armourtype.getText().toString(),
                        attack.getText().toString(),
                        dmg.getText().toString(),
                        critical.getText().toString(),
                        notes.getText().toString()
                );
            }
        }

    }

    /**
     * Rebuilds the rows from player_equip, ordered by equiptype so rows of one kind come together;
     * equiptype 1 becomes a weapon row and any other value an armour row.
     */
    private void loadAttacks(int ID) {

        // The database is reopened for this query and closed again at the end of the method.
        this.database.reopenDatabase();

        // ID is an int, so the concatenated SQL can contain only its digits and sign.
        Cursor attacksList = this.database.getDatabase().rawQuery("SELECT * FROM player_equip WHERE character=" + ID + " ORDER BY equiptype", null);

        // getColumnIndex returns -1 for a missing column, and the getString and getInt calls below
        // would then fail.
        int nameIndex = attacksList.getColumnIndex("name");
        int typeIndex = attacksList.getColumnIndex("type");
        int attackIndex = attacksList.getColumnIndex("attack");
        int damageIndex = attacksList.getColumnIndex("damage");
        int criticalIndex = attacksList.getColumnIndex("critical");
        int notesIndex = attacksList.getColumnIndex("notes");
        int secondaryIndex = attacksList.getColumnIndex("equiptype");

        // moveToFirst returns false on an empty result, so no rows are added.
        if (attacksList.moveToFirst()) {
            do {

                if (attacksList.getInt(secondaryIndex) == 1) {
                    this.addWeapon(
                            attacksList.getString(nameIndex),
                            attacksList.getString(typeIndex),
                            attacksList.getString(attackIndex),
                            attacksList.getString(damageIndex),
                            attacksList.getString(criticalIndex),
                            attacksList.getString(notesIndex)
                    );
                } else {
                    this.addArmour(
                            attacksList.getString(nameIndex),
                            attacksList.getString(typeIndex),
                            attacksList.getString(attackIndex),
                            attacksList.getString(damageIndex),
                            attacksList.getString(criticalIndex),
                            attacksList.getString(notesIndex)
                    );
                }

            } while (attacksList.moveToNext());
        }
        attacksList.close();

        this.database.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root of R.layout.attacksheet must be a LinearLayout for this cast.
        this.rootView = (LinearLayout) inflater.inflate(R.layout.attacksheet, container, false);

        //init attack values
        baseAttackInput = (EditText) rootView.findViewById(R.id.editBaseAttack);
        meleeInput = (EditText) rootView.findViewById(R.id.editMelee);
        rangeInput = (EditText) rootView.findViewById(R.id.editRange);
        grapleInput = (EditText) rootView.findViewById(R.id.editGraple);

        // Each value is set only when its key exists, so absent keys leave the layout's default
        // text.
        if (this.character != null) {

            if (this.character.attributes.containsKey("base_attack")) {
                baseAttackInput.setText(this.character.attributes.get("base_attack"));
            }

            if (this.character.attributes.containsKey("melee")) {
                meleeInput.setText(this.character.attributes.get("melee"));
            }

            if (this.character.attributes.containsKey("range")) {
                rangeInput.setText(this.character.attributes.get("range"));
            }


            if (this.character.attributes.containsKey("graple")) {
                grapleInput.setText(this.character.attributes.get("graple"));
            }

        }

        // Without an "item_id" argument this queries character=-1.
        loadAttacks(Integer.parseInt(characterId));

        Button addWeaponButton = (Button) rootView.findViewById(R.id.buttonAddWeapon);
        addWeaponButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        addWeapon("", "", "", "", "", "");

                    }
                }
        );

        Button addArmourButton = (Button) rootView.findViewById(R.id.buttonAddArmour);
        addArmourButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        addArmour("", "", "", "", "", "");

                    }
                }
        );


        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before the database is created, so getArguments() must not be null
        // here.
        super.onCreate(savedInstanceState);

        // Only when "item_id" is present are the character and the id set. Otherwise characterId
        // stays "-1"; the database is set either way.
        if (getArguments().containsKey("item_id")) {

            // Load the content specified by the fragment.
            this.characterId = getArguments().getString("item_id");
            this.character = ContentIndex.entriesByName.get(this.characterId);
            Log.v("attack", "Loaded character " + this.character.title);

        }
        this.database = new DndDatabase(this.getActivity());

    }

    //save stats
    public void saveStats() {

        // Before onCreateView has run there is nothing to read, and nothing is saved.
        if (this.baseAttackInput != null) {

            if (this.character != null) {


                // Each value is stored as the field's raw text, which is an empty string when the
                // field is blank.
                this.character.attributes.remove("base_attack");
                this.character.attributes.remove("melee");
                this.character.attributes.remove("range");
                this.character.attributes.remove("graple");



                this.character.attributes.put("base_attack", this.baseAttackInput.getText().toString());
                this.character.attributes.put("melee", this.meleeInput.getText().toString());
                this.character.attributes.put("range", this.rangeInput.getText().toString());
                this.character.attributes.put("graple", this.grapleInput.getText().toString());

                // Equipment is saved only together with the stats, that is, only when a character
                // is set.
                saveAttacks(Integer.parseInt(characterId));

                Log.v("Attack stats", "Saved!");

            }

        }

    }

    @Override
    public void onPause() {

        // Saving runs before super.onPause().
        this.saveStats();

        super.onPause();
    }

}
