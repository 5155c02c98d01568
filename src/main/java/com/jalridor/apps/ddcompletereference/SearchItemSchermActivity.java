/*
 * Builds one screen with two searches: magic items by name, category and subcategory through
 * loadItems, and equipment by name and category through loadEquipment. Both use the database that
 * setup opens and end in showResults. The bookmarks button loads the saved items and then the
 * saved equipment into one list before opening it.
 */
package com.jalridor.apps.ddcompletereference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

/**
 * Magic items, and the mundane equipment.
 */
public class SearchItemSchermActivity extends SearchSchermActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes first, because the spinners' values come from database, which setup creates.
        setup(R.layout.itemscherm, "Search Items and Equipment");

        final EditText nameField = (EditText) findViewById(R.id.editName);
        final Spinner categoryspinner = spinner(R.id.SpinnerCategory, database.getItemCategories());
        final Spinner subcategoryspinner = spinner(R.id.SpinnerSubcategory, database.getItemSubcategories());

        final Button search = (Button) findViewById(R.id.btnSearch);
        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A spinner left at "All" passes "", so that filter is left out.
                database.loadItems(nameField.getText().toString(), filter(categoryspinner), filter(subcategoryspinner));
                showResults();
            }

        });
        searchOnKey(nameField, search);

        // getEquipmentCategories has no "All" entry, so it is put in front here.
        String[] categories = database.getEquipmentCategories();
        // One slot longer than the categories, to hold "All" at index 0; for example, categories
        // {A, B} become {All, A, B}.
        String[] equipmentcategories = new String[categories.length + 1];
        equipmentcategories[0] = "All";
        System.arraycopy(categories, 0, equipmentcategories, 1, categories.length);
        // With "All" first, a spinner the user never touches shows "All", so filter passes "" and
        // the equipment search is by name only.
        final Spinner equipmentspinner = spinner(R.id.SpinnerEquipCategory, equipmentcategories);

        final EditText equipmentField = (EditText) findViewById(R.id.editEquipName);
        final Button equipment = (Button) findViewById(R.id.btnEquipment);
        equipment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                database.loadEquipment(equipmentField.getText().toString(), filter(equipmentspinner), "");
                showResults();
            }

        });
        // The keyboard search action in the equipment name field clicks the equipment button, not
        // the item button.
        searchOnKey(equipmentField, equipment);

        //bookmark: the bookmarked items, then the bookmarked equipment
        findViewById(R.id.btnBookmarks).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                database.loadByIdList(BookmarkStore.getBookmarks(SearchItemSchermActivity.this,"Itemlijst",""),"item","Item");
                database.loadByIds(BookmarkStore.getBookmarks(SearchItemSchermActivity.this,"Equipmentlijst",""),"equipment","Equipment", true);
                showList();
            }

        });
    }

}
