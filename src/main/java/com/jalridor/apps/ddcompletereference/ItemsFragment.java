/*
 * Shows and edits one character's inventory as rows of name, item id and amount, kept in the
 * player_items data through DndDatabase. onCreate reads the character id from the "item_id"
 * argument and opens the database helper, and onCreateView inflates the sheet and builds a row per
 * stored item through addItemRow. Items are added either by searching the database, which fills
 * three parallel arrays and shows a multi-choice picker, or as custom entries with id "-1". Rows
 * removed or edited exist only in the views until onStop calls save, which deletes every stored
 * item for the character and inserts one per remaining row.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * A fragment representing a character's items sheet.
 */
public class ItemsFragment extends android.support.v4.app.Fragment {

    /**
     * Set when the fragment is created, with or without an "item_id" argument; loading, saving and
     * the row buttons all use it.
     */
    private DndDatabase db = null;
    /**
     * Stays "-1" without an "item_id" argument and is parsed with Integer.parseInt on each load
     * and save, so it must be an integer string.
     */
    private String characterId = "-1";
    /**
     * Used only for the log message in onCreate.
     */
    private ContentIndex.ContentEntry character;
    private LinearLayout root;
    private LinearLayout itemList;
    /**
     * Names from the last search; index i here, in itemChecked and in itemIds describes one match.
     */
    private String[] itemNames = null;
    /**
     * Passed to setMultiChoiceItems, so the picker writes each tick straight into this array and
     * the OK handler reads it back.
     */
    private boolean[] itemChecked = null;
    /**
     * Database ids for the matches, turned into strings when rows are added.
     */
    private int[] itemIds = null;



    /**
     * Row fields are found again by view id in saveItems, so the item layout's ids must stay in
     * step with both methods.
     */
    private void addItemRow(String item_name, String item_id, String amount) {
        itemList = (LinearLayout) root
                .findViewById(R.id.expandablelayout);
        View itemRow = getActivity().getLayoutInflater().inflate(R.layout.item, itemList, false);

        Button removeBtn = (Button)itemRow.findViewById(R.id.buttonremove);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the feat rows, the remove button is a direct child of the row view, so
                // one getParent call reaches it.
                final View row  = (View) view.getParent();
                final ViewGroup parent = (ViewGroup) row.getParent();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setIcon(R.drawable.ic_del)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the view goes; the stored item is dropped when save next
                                // rewrites the list.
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

        TextView editName = (TextView)itemRow.findViewById(R.id.editName2);
        editName.setText(item_name);
        TextView editId = (TextView)itemRow.findViewById(R.id.editID);
        editId.setText(item_id);

        EditText editAmount = (EditText)itemRow.findViewById(R.id.editNumber);
        editAmount.setText(amount);


        Button openButton = (Button)itemRow.findViewById(R.id.buttonOpen);
        // Tagged with the id field, so the detail dialog is looked up by item id text, not by
        // name.
        openButton.setTag(editId);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView name = (TextView) view.getTag();
                db.showDetailDialogAlt(
                        getActivity(),
                        name.getText().toString(),
                        "item");
            }
        });
        // "-1" marks an item with no database entry; INVISIBLE hides the Open button but keeps its
        // space in the row.
        if (item_id.equals("-1")) {
            openButton.setVisibility(View.INVISIBLE);
        }

        itemList.addView(itemRow);
    }

    private void showItemPicker() {
        // Closing the picker any way other than OK adds nothing.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                // Give the alert dialog a title
                .setTitle(getString(R.string.pickitem))
                .setMultiChoiceItems(itemNames, itemChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item, boolean isSet) {
                                // The dialog updates itemChecked itself.
                            }
                        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (itemNames != null) {
                            for (int i = 0; i < itemNames.length; i++) {
                                // For example with three matches and the first and third ticked,
                                // two rows are added, each with amount "1".
                                if (itemChecked[i]) {
                                    // The string concatenation turns the int id into the text form
                                    // stored in the id field and in the database.
                                    addItemRow(itemNames[i], ""+itemIds[i], "1");
                                }
                            }
                        }
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Delete-then-reinsert keeps the stored list identical to the rows on screen; each child of
     * the list must be a LinearLayout row.
     */
    private void saveItems(int characterId) {
        db.deleteItems(characterId);
        this.itemList = (LinearLayout) root.findViewById(R.id.expandablelayout);
        int nbItems = this.itemList.getChildCount();

        for (int i = 0; i < nbItems; i++) {
            LinearLayout itemRow = (LinearLayout) this.itemList.getChildAt(i);

            TextView name = (TextView) itemRow.findViewById(R.id.editName2);
            TextView id = (TextView) itemRow.findViewById(R.id.editID);
            EditText amount = (EditText) itemRow.findViewById(R.id.editNumber);
            db.insertItem(characterId,
                    name.getText().toString(),
                    id.getText().toString(),
                    amount.getText().toString());
        }
    }

    private void loadItems(int characterId) {
        // Query
        db.reopenDatabase();
        // The query selects every stored column for the character; the column indexes are looked
        // up by name just after.
        Cursor cursor_items = db.getDatabase().rawQuery("SELECT * FROM player_items WHERE character="+characterId, null);

        // Loop
        int name_col = cursor_items.getColumnIndex("name");
        int itemid_col = cursor_items.getColumnIndex("itemid");
        int amount_col = cursor_items.getColumnIndex("amount");
        if (cursor_items.moveToFirst()) {
            do {
                // Values are passed through as stored, so custom items come back with id "-1" and
                // their Open button hidden.
                addItemRow(cursor_items.getString(name_col), cursor_items.getString(itemid_col),
                        cursor_items.getString(amount_col));
            } while (cursor_items.moveToNext());
        }
        cursor_items.close();

        db.close();
    }

    // Inflates the items sheet and fills it from the database.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (LinearLayout)inflater.inflate(R.layout.itemssheet, container, false);

        // Rows go into the newly inflated layout, so each view creation starts from the last saved
        // state.
        loadItems(Integer.parseInt(characterId));

        // Add item by searching the database
        final EditText itemNameEdit = (EditText)root.findViewById(R.id.editNameSpell);
        final EditText customItemEdit = (EditText)root.findViewById(R.id.editCustomItem);
        Button addItem = (Button)root.findViewById(R.id.buttonAddSpell);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String item_name = itemNameEdit.getText().toString();
                // The result is read as names at index 0, ids at index 1 and checked flags at
                // index 2.
                Object[] info = db.searchItems(item_name);
                // The arrays are replaced on each search, so the picker always reflects the latest
                // query.
                itemNames = (String[])info[0];
                itemChecked = (boolean[])info[2];
                itemIds = (int[])info[1];
                itemNameEdit.setText("");

                // With no match, the typed text still becomes a row, as a custom item with id
                // "-1".
                if (itemNames.length == 0) {
                    addItemRow(item_name, "-1", "1");
                    itemNameEdit.setText("");
                } else {
                    showItemPicker();
                }
            }
        });

        Button addCustomItem = (Button)root.findViewById(R.id.buttonAddCustomItem);
        addCustomItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String custom_name = customItemEdit.getText().toString();
                // Always added as a custom item with amount "1", even when the box is empty.
                addItemRow(custom_name, "-1", "1");
                customItemEdit.setText("");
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

            Log.v("spells", "Loaded character "+character.title);
        }
        db = new DndDatabase(getActivity());
    }

    public void save() {
        saveItems(Integer.parseInt(characterId));
        Log.v("items stats", "Saved!");
    }

    // Saves the sheet before the superclass handles this lifecycle step.
    @Override
    public void onStop() {
        // Saving runs before the superclass call, while the row views are still in place.
        save();
        super.onStop();
    }
}
