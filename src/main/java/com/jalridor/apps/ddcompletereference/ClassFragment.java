/*
 * Shows a character's class levels as numbered rows, each holding a class name, a class id, a
 * level and a hit-point number, and adds levels found by searching class names. The add button
 * calls database.searchClasses with the typed filter: no match adds a free-text level with id
 * "-1", otherwise showClassPicker adds one level per ticked class. nextLevel is shared state:
 * addClassLevel increments it, the remove dialog decrements it, and only the row whose level
 * equals nextLevel − 1 can be removed. onCreateView reloads the rows from player_classes, and on
 * stop saveStats calls deleteClasses and then inserts one record per row.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * Character sheet page with the class levels of a character.
 */
public class ClassFragment extends Fragment {
    /**
     * The character whose class levels are shown.
     */
    private ContentIndex.ContentEntry character;
    /**
     * Created in onCreate; the load and save methods run their queries through it.
     */
    private DndDatabase database = null;
    private String characterId = "-1";
    private LinearLayout rootView;
    private LinearLayout classList;
    /**
     * Level number for the next added row. It starts at 1 and rises once per addClassLevel call
     * whatever level text is passed, so after loading it equals the row count plus one.
     */
    private int nextLevel = 1;

    /**
     * Filter for the class search; loadClassLevels leaves it holding the last loaded class name.
     */
    private EditText classNameInput;

    /**
     * Parallel arrays from searchClasses that share indices. They are filled by the add button and
     * read by showClassPicker.
     */
    private String[] classNames = null;
    private boolean[] classSelected = null;
    private int[] classIds = null;

    /**
     * Single entry point for new rows from loading, the no-match path and the picker; it fills
     * level, name, id and hit points, then bumps nextLevel.
     */
    private void addClassLevel(String name, String ID, String level, String extra) {

        classList = (LinearLayout) this.rootView.findViewById(R.id.expandablelayout);

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        final View classView = inflater.inflate(R.layout.classlevel, classList, false);

        Button button = (Button) classView.findViewById(R.id.buttonremove);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Here the button's direct parent is the row itself.
                final View layout = (View) v.getParent();
                TextView classlevel = (TextView) layout.findViewById(R.id.textViewLevel);
                // With levels 1 to 3 shown, nextLevel is 4, so only the row showing "3" passes;
                // confirming the removal drops nextLevel to 3.
                int currentlyRemove = nextLevel - 1;
                // only the most recently added level may be removed
                if (classlevel.getText().toString().equals("" + currentlyRemove)) {

                    final ViewGroup group = (ViewGroup) layout.getParent();
                    AlertDialog levelDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Delete")
                            .setMessage("Are you sure you want to delete this entry?")
                            .setIcon(R.drawable.ic_del)
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    group.removeView(layout);
                                    nextLevel--;
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    levelDialog.show();

                } else {
                    Toast.makeText(getActivity(), "WARNING: You can only delete the last level added.", Toast.LENGTH_LONG).show();
                }

            }
        });

        TextView classlevel = (TextView) classView.findViewById(R.id.textViewLevel);
        classlevel.setText(level);

        TextView editName = (TextView) classView.findViewById(R.id.editName);
        editName.setText(name);

        //view details popup
        final TextView Editclass = (TextView) classView.findViewById(R.id.editID);
        Editclass.setText(ID);

        EditText editNumber = (EditText) classView.findViewById(R.id.editNumber);
        editNumber.setText(extra);

        this.nextLevel++;

        //Open popup
        Button popButton = (Button) classView.findViewById(R.id.buttonOpen);
        // The tag holds the id view, so a click reads the id text at that moment.
        popButton.setTag(Editclass);
        popButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tag = (TextView) v.getTag();
                database.showDetailDialogAlt(getActivity(), tag.getText().toString(), "class");
            }
        });

        // Free-text levels have no class id, so the details button is hidden; INVISIBLE keeps its
        // space in the row.
        if (ID.equals("-1")) {
            popButton.setVisibility(View.INVISIBLE);
        }

        classList.addView(classView);

    }

    /**
     * Opens a multi-choice dialog over classNames. The dialog writes the ticks into classSelected,
     * which the OK handler then reads.
     */
    private void showClassPicker() {

        AlertDialog classDialog =
                new AlertDialog.Builder(this.getActivity())
                        .setTitle(getString(R.string.pickitem))
                        .setMultiChoiceItems(classNames, classSelected, new DialogInterface.OnMultiChoiceClickListener() {
                            // No action per tick; the ticks are read only when OK is pressed.
                            public void onClick(DialogInterface dialogInterface, int i, boolean b) {

                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (classNames != null) {
                                    for (int i = 0; i < classNames.length; i++) {
                                        if (classSelected[i]) {

                                            // Falls back to 4 when getClassHitDie throws.
                                            int hitDice = 4;
                                            try {
                                                hitDice = database.getClassHitDie("" + classIds[i]);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The first level gets the full hit die as hit points.
                                            // Later levels roll the hit die, 1 to hitDice, e.g. 1–8
                                            // for a d8. hitDice must be positive or nextInt
                                            // throws.
                                            if (nextLevel == 1) {
                                                // Each ticked class takes the next level in array
                                                // order. For example, with nextLevel 1 and two
                                                // ticked classes, the first gets level 1 with the
                                                // full hit die and the second gets level 2 with a
                                                // roll.
                                                addClassLevel(classNames[i], "" + classIds[i], "" + nextLevel, "" + hitDice);
                                            } else {
                                                Random r = new Random();
                                                int health = r.nextInt(hitDice) + 1;
                                                addClassLevel(classNames[i], "" + classIds[i], "" + nextLevel, "" + health);
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .create();
        classDialog.show();

    }

    /**
     * Replaces the stored levels: deleteClasses runs first, then every row is inserted with its
     * level taken from the text shown.
     */
    private void saveClassLevels(int ID) {

        //delete all entries of this character
        this.database.deleteClasses(ID);

        classList = (LinearLayout) this.rootView.findViewById(R.id.expandablelayout);
        int count = classList.getChildCount();

        for (int i = 0; i < count; i++) {

            // Every child must be a LinearLayout for this cast.
            LinearLayout view = (LinearLayout) classList.getChildAt(i);

            TextView name = (TextView) view.findViewById(R.id.editName);
            TextView classID = (TextView) view.findViewById(R.id.editID);
            EditText hp = (EditText) view.findViewById(R.id.editNumber);
            TextView level = (TextView) view.findViewById(R.id.textViewLevel);

            this.database.insertClass(ID,
                    name.getText().toString(),
                    classID.getText().toString(),
                    level.getText().toString(),
                    hp.getText().toString()
            );

        }

    }

    /**
     * Adds one row per stored level, in the order the query returns them, because there is no
     * ORDER BY.
     */
    private void loadClassLevels(int ID) {

        this.database.reopenDatabase();

        Cursor classList = this.database.getDatabase().rawQuery("SELECT * FROM player_classes WHERE character=" + ID, null);

        int nameIndex = classList.getColumnIndex("name");
        int typeIndex = classList.getColumnIndex("classid");
        int hpIndex = classList.getColumnIndex("hp");
        int levelIndex = classList.getColumnIndex("level");

        if (classList.moveToFirst()) {
            do {

                this.addClassLevel(
                        classList.getString(nameIndex),
                        classList.getString(typeIndex),
                        classList.getString(levelIndex),
                        classList.getString(hpIndex)
                );

                // Leaves the filter holding the last loaded name.
                this.classNameInput.setText(classList.getString(nameIndex));

            } while (classList.moveToNext());
        }
        classList.close();

        this.database.close();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = (LinearLayout) inflater.inflate(R.layout.classsheet, container, false);

        // Must be set before loadClassLevels, which writes into it.
        this.classNameInput = (EditText) this.rootView.findViewById(R.id.editClass);

        this.loadClassLevels(Integer.parseInt(this.characterId));

        Button button = (Button) rootView.findViewById(R.id.buttonAddSpell);
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        String filter = classNameInput.getText().toString();
                        // Result layout: index 0 holds the names, 1 the ids and 2 the tick flags,
                        // all sharing indices.
                        Object[] returnedList = database.searchClasses(filter);

                        classNames = (String[]) returnedList[0];
                        classSelected = (boolean[]) returnedList[2];
                        classIds = (int[]) returnedList[1];

                        // The filter is cleared before any row is added.
                        classNameInput.setText("");

                        // For example, a filter "Warlock" with no match adds a free-text row named
                        // "Warlock" with id "-1", level nextLevel and hp "1".
                        if (classNames.length == 0) {
                            addClassLevel(filter, "-1", "" + nextLevel, "1");
                        } else {
                            showClassPicker();
                        }

                    }
                }
        );

        return this.rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without "item_id", characterId stays "-1"; the database is set either way.
        if (getArguments().containsKey("item_id")) {

            // Load the content specified by the fragment.
            this.characterId = getArguments().getString("item_id");
            this.character = ContentIndex.entriesByName.get(this.characterId);
            Log.v("spells", "Loaded character " + this.character.title);

        }
        // Created after the argument handling, so getArguments() must not be null.
        this.database = new DndDatabase(this.getActivity());

    }

    /**
     * Saves the rows under characterId, which is -1 when there is no "item_id" argument.
     */
    public void saveStats() {

        saveClassLevels(Integer.parseInt(characterId));

        Log.v("class stats", "Saved!");

    }

    @Override
    public void onStop() {

        // Saving runs before super.onStop().
        this.saveStats();

        super.onStop();
    }

}
