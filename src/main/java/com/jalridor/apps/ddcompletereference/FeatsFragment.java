/*
 * Shows and edits one character's feats as a vertical list of row views, reading from and writing
 * back to the player_feats data through DndDatabase. onCreate takes the character id from the
 * "item_id" argument and opens the database helper; onCreateView inflates the sheet, builds one
 * row per stored feat through addFeatRow, and wires the autocomplete box and add button to append
 * more rows. Between loading and saving, the row views themselves are the only record of the
 * sheet. onStop calls save, which deletes every stored feat for the character and inserts one per
 * row still in the list, so onCreateView must have run before onStop.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * A fragment representing a character's feats sheet.
 */
public class FeatsFragment extends android.support.v4.app.Fragment {

    /**
     * Set when the fragment is created, with or without an "item_id" argument; loading, saving and
     * the row buttons all use it.
     */
    private DndDatabase db = null;
    /**
     * Stays "-1" when no "item_id" argument is passed, and is parsed with Integer.parseInt on
     * every load and save, so it must hold an integer string.
     */
    private String characterId = "-1";
    /**
     * Used only for the log message in onCreate.
     */
    private ContentIndex.ContentEntry character;
    private LinearLayout root;
    private LinearLayout featList;


    /**
     * Inflates with attachToRoot false so the row can be wired before it is appended to the end of
     * featList; saveFeats later finds each field again by the same view ids.
     */
    private void addFeatRow(String name, String desc, String notes) {
        featList = (LinearLayout) root
                .findViewById(R.id.expandablelayout);
        View featRow = getActivity().getLayoutInflater().inflate(R.layout.feat, featList, false);

        Button removeBtn = (Button)featRow.findViewById(R.id.buttonremove);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remove button sits two levels below the row view, so two getParent calls are
                // needed to reach the whole row rather than an inner container.
                final View row  = (View) view.getParent().getParent();
                final ViewGroup parent = (ViewGroup) row.getParent();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setIcon(R.drawable.ic_del)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the view is dropped here; the stored feat disappears at the
                                // next save, which rewrites the list from the remaining rows.
                                parent.removeView(row);
                                dialog.dismiss();
                            }})
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        TextView desctext = (TextView)featRow.findViewById(R.id.textViewDesc);
        desctext.setText(Html.fromHtml(desc));

        EditText editName = (EditText)featRow.findViewById(R.id.editName);
        editName.setText(name);

        Button openButton = (Button)featRow.findViewById(R.id.buttonOpen);
        // Tagging the EditText, not the string, makes the click use whatever name is in the box at
        // that moment.
        openButton.setTag(editName);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText name = (EditText) view.getTag();
                db.showPrintDialog(
                        getActivity(),
                        name.getText().toString(),
                        "feat");
            }
        });
        // Decided once from the initial name, so a row added blank keeps no Open button even after
        // a name is typed in.
        if (name.equals("")) {
            openButton.setVisibility(View.GONE);
        }


        EditText notesText = (EditText)featRow.findViewById(R.id.textViewNotes);
        notesText.setText(notes);

        featList.addView(featRow);
    }

    /**
     * Delete-then-reinsert, so the stored order and content match the rows on screen exactly; each
     * child of the list must be a LinearLayout row.
     */
    private void saveFeats(int characterId) {
        db.deleteFeats(characterId);
        this.featList = (LinearLayout) root.findViewById(R.id.expandablelayout);
        int featCount = this.featList.getChildCount();

        for (int i = 0; i < featCount; i++) {
            LinearLayout featRow = (LinearLayout) this.featList.getChildAt(i);

            TextView desctext = (TextView) featRow.findViewById(R.id.textViewDesc);
            EditText name = (EditText) featRow.findViewById(R.id.editName);
            EditText notesEdit = (EditText) featRow.findViewById(R.id.textViewNotes);
            // The description saved is the displayed text, with its HTML formatting dropped by
            // toString.
            db.insertFeat(characterId,
                    name.getText().toString(),
                    desctext.getText().toString(),
                    notesEdit.getText().toString());
        }
    }

    private void loadFeats(int characterId) {
        // Query
        db.reopenDatabase();
        Cursor cursor_feats = db.getDatabase().rawQuery("SELECT * FROM player_feats WHERE character="+characterId, null);

        // Loop
        int name_col = cursor_feats.getColumnIndex("name");
        int notes_col = cursor_feats.getColumnIndex("notes");
        if (cursor_feats.moveToFirst()) {
            do {
                // The description is looked up again from the feat name rather than read from the
                // stored row.
                String description = db.getFeatText(cursor_feats.getString(name_col));
                addFeatRow(cursor_feats.getString(name_col), description, cursor_feats.getString(notes_col));
            } while (cursor_feats.moveToNext());
        }
        cursor_feats.close();

        db.close();
    }

    // Inflates the feats sheet and fills it from the database.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (LinearLayout)inflater.inflate(R.layout.featsheet, container, false);

        // Rows are appended to the newly inflated layout, so each view creation starts from what
        // was last saved.
        loadFeats(Integer.parseInt(characterId));

        // Make autocomplete
        String[] featNames = this.db.getFeatNames();
        ArrayAdapter<String> featAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_dropdown_item_1line,
                featNames);
        final AutoCompleteTextView featInput = (AutoCompleteTextView)root.findViewById(
                R.id.autoCompleteTextView1);
        featInput.setAdapter(featAdapter);
        // Opens the suggestion list on a tap, without waiting for typed characters.
        featInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                featInput.showDropDown();
            }
        });

        Button addFeat = (Button)root.findViewById(R.id.buttonAddFeat);
        addFeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever is typed is added, matched or not; an empty box gives a row whose Open
                // button is hidden.
                String gen_desc = db.getFeatText(featInput.getText().toString());
                addFeatRow(featInput.getText().toString(), gen_desc, "");
                featInput.setText("");
            }
        });

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get passed parameter
        if (getArguments().containsKey("item_id")) {
            // Also the key into ContentIndex.entriesByName for this character.
            characterId = getArguments().getString("item_id");
            character = ContentIndex.entriesByName.get(characterId);

            Log.v("feats", "Loaded character "+character.title);
        }
        db = new DndDatabase(getActivity());
    }

    public void save() {
        saveFeats(Integer.parseInt(characterId));
        Log.v("feats stats", "Saved!");
    }

    // Saves the sheet before the superclass handles this lifecycle step.
    @Override
    public void onStop() {
        // Saving runs before the superclass call, while the row views are still in place.
        save();
        super.onStop();
    }
}
