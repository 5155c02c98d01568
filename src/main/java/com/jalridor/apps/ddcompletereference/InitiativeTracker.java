/*
 * Runs an initiative tracker screen: a list backed by an InitiativeAdapter, plus dialogs that add
 * combatants to it, either typed in by hand or picked from characters stored in DndDatabase. Each
 * path that changes the list calls addEntry and then sortAndSave on the adapter, and the manual
 * dialog also calls notifyDataSetChanged. The Next and Previous buttons pass straight to the
 * adapter's selectNext and selectPrevious. The options menu also offers a confirmed reset that
 * clears the adapter and calls saveToPrefs. The adapter field is set in onCreate, and every
 * listener and menu action depends on it.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.util.Random;

public class InitiativeTracker extends android.support.v7.app.AppCompatActivity {

    ListView listView;
    /**
     * Created in onCreate before any listener is attached, so every button, dialog and menu
     * handler can use it.
     */
    private InitiativeAdapter adapter;

    private void showAddCharacterDialog() {
        // Because the dialog cannot be cancelled, the back key and outside taps do nothing. Only
        // Cancel, or a submit that parses all three fields, closes it.
        final Dialog dialog = new Dialog(this, R.style.PrintDialogTheme);
        dialog.setContentView(R.layout.initiativedialog);
        dialog.setCancelable(false);

        dialog.findViewById(R.id.ButtonFeedCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.buttonRoll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Random rand = new Random();
                // nextInt(20) gives 0 to 19, so the roll is 1 to 20. A draw of 0 writes "1" and a
                // draw of 19 writes "20", replacing whatever was in the initiative field.
                int roll = rand.nextInt(20) + 1;
                ((EditText) (dialog.findViewById(R.id.editTextINI))).setText(roll + "");

            }
        });
        dialog.findViewById(R.id.ButtonSubmit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = ((EditText) (dialog.findViewById(R.id.editTextName))).getText().toString();
                int initiative = 0;
                int initiativeMod = 0;
                int hp = 0;
                // The three fields are parsed in order. If one is blank or not a number, the
                // dialog stays open and nothing is added.
                try {
                    initiative = Integer.parseInt(((EditText) (dialog.findViewById(R.id.editTextINI))).getText().toString());
                    initiativeMod = Integer.parseInt(((EditText) (dialog.findViewById(R.id.editTextINImod))).getText().toString());
                    hp = Integer.parseInt(((EditText) (dialog.findViewById(R.id.editTextHP))).getText().toString());
                } catch (Exception e) {
                    Toast.makeText(InitiativeTracker.this, "Fill in the initiative, the modifier and the hit points as numbers.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The entry is added even when the name is empty.
                adapter.addEntry(name, initiative, hp, initiativeMod);
                // Sorting and saving happen after the new entry is added. notifyDataSetChanged
                // then redraws the list, and the dialog closes only after that.
                adapter.sortAndSave();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initiativetracker);

        // If the support action bar is null, the resulting exception is caught and ignored, and
        // the screen opens without an Up button.
        try {
            // Show the Up button in the action bar.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.support.v7.app.ActionBar actionbar = getSupportActionBar();
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle("Initiative Tracker");
            }
        } catch (Exception e) {

        }

        listView = (ListView)findViewById(R.id.list);
        adapter = new InitiativeAdapter(this);
        listView.setAdapter(adapter);

        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.addbtn);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAddCharacterDialog();
            }
        });
        ((Button) findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectNext();
            }
        });
        ((Button) findViewById(R.id.buttonPrev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectPrevious();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.trackermenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A new database helper is built for every menu selection, including Up and Reset.
        DndDatabase db = new DndDatabase(this);
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                break;
            case R.id.addCharacter:{
                // The five arrays are parallel, read in the order names, ids, checked, hit points
                // and modifiers. Index i in each array describes the same character.
                Object[] results = db.searchCharacters("");
                final String[] names = (String[]) results[0];
                int[] ids = (int[]) results[1];
                final boolean[] checked = (boolean[])results[2];
                final int[] hitpoints = (int[])results[3];
                final int[] modifiers = (int[])results[4];
                if(names.length == 0) {
                    Toast.makeText(this, "No characters in the database.", Toast.LENGTH_LONG).show();
                } else {
                    // The checked array is handed to the dialog, which updates it in place as
                    // boxes are toggled. That is why the item listener can stay empty and the OK
                    // handler can read checked[i] directly.
                    final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Add characters to the list").setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        }
                    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(names != null) {
                                for(int i=0;i<names.length;i++) {
                                    if(checked[i])
                                    {
                                        // Each selected character gets its own d20 roll from 1 to
                                        // 20 as initiative, with hit points and modifier taken
                                        // from the same index. sortAndSave runs once, after the
                                        // whole loop.
                                        Random rand = new Random();
                                        int roll = rand.nextInt(20) + 1;
                                        adapter.addEntry(names[i], roll, hitpoints[i], modifiers[i]);
                                    }
                                }
                                adapter.sortAndSave();
                            }
                        }
                    }).setNeutralButton("Select all", new DialogInterface.OnClickListener()
                    {
                        // This empty handler only makes the neutral button appear. Its real
                        // behaviour is set after show().
                        public void onClick(DialogInterface dialog, int whichButton){}}
                    ).create();
                    dialog.show();
                    // getButton returns the button only once the dialog is shown. Giving it a
                    // plain View listener also stops "Select all" from closing the dialog.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ListView choiceList = dialog.getListView();
                            if(choiceList != null) {
                                for (int i = 0; i < choiceList.getCount(); i++) {
                                    // Both the visible check mark and checked[i] are set.
                                    // Otherwise the OK handler, which reads only the array, would
                                    // not see the new selections.
                                    choiceList.setItemChecked(i, true);
                                    checked[i] = true;
                                }
                            }
                        }
                    });
                }
                break;
            }

            case R.id.reset: {
                new AlertDialog.Builder(this)
                        .setTitle("Reset list")
                        .setMessage("Do you really want to reset the current initiative tracker?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // After the user confirms, the adapter is cleared, the empty list
                                // is saved, and the view is redrawn. The "no" button has no
                                // listener and just closes the dialog.
                                adapter.clear();
                                adapter.saveToPrefs();
                                adapter.notifyDataSetChanged();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                break;
            }
        }

        // Every case falls through to the superclass, including Up after finish().
        return super.onOptionsItemSelected(item);
    }
}
