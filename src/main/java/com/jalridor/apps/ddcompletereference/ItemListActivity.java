package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * An activity representing a list of Items. This activity has different presentations for handset and tablet-size devices. On handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ItemDetailActivity} representing item details. On tablets, the activity presents the list of items and item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a {@link ItemListFragment} and the item details (if present) is a {@link ItemDetailFragment}.
 * <p>
 * This activity also implements the required {@link ItemListFragment.Callbacks} interface to listen for item selections.
 */
public class ItemListActivity extends android.support.v7.app.AppCompatActivity implements ItemListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet device.
     */
    private boolean twoPane;

    private int addMode;

    private ItemDetailFragment detailFragment;

    /**
     * Static reference to the most recently created list activity, overwritten on each onCreate.
     */
    public static Activity instance;

    private EditText filterField;

    private CardListAdapter adapter;

    /**
     * Callback method from {@link ItemListFragment.Callbacks} indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id)
    {
        // IDs come from ItemListFragment as a list position, with a "CHARACTER" prefix for
        // characters. If parsing fails, itemId stays 0.
        int itemId = 0;
        boolean character = false;
        if(id.contains("CHARACTER"))
        {
            id = id.replace("CHARACTER", "");
            character = true;
        }
        try {itemId = Integer.parseInt(id);} catch(Exception ex){ex.printStackTrace();}

        // Characters always open CharacterSheetActivity, even in two-pane mode. Only other entries
        // use the side pane.
        if (twoPane && !character) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putInt("item_id",  itemId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Enter and exit animations apply to the replacement; the pop animations apply when it
            // is reversed from the back stack.
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Kept so that "print item" can reach the fragment currently shown in the pane.
            detailFragment = new ItemDetailFragment();
            detailFragment.setArguments(arguments);
            transaction.replace(R.id.item_detail_container, detailFragment);
            transaction.commit();
        }
        else
        {
            // In single-pane mode, simply start the detail activity for the selected item ID.


            Intent detailIntent;

            if(!character) {
                detailIntent = new Intent(this, ItemDetailActivity.class);
            }
            else
            {
                detailIntent = new Intent(this, CharacterSheetActivity.class);
            }
            detailIntent.putExtra("item_id",  itemId);
            startActivity(detailIntent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        try {
            // Show the Up button in the action bar.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.support.v7.app.ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {

        }


        instance = this;

        // Two-pane mode is decided only by whether the layout contains the detail container.
        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            twoPane = true;
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
        }

        Button forumBtn = (Button)findViewById(R.id.btnForum);
        forumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://tabletop-apps.example/DD35/viewtopic.php?id=116"));
                startActivity(intent);
            }
        });

        filterField = (EditText)findViewById(R.id.filter);
        // This is the same adapter the list fragment shows, so filtering, the add dialogs and
        // printing all act on the visible list. It requires the fragment to exist already from
        // setContentView.
        adapter = (CardListAdapter) ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView().getAdapter();
        final FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.addbtn);
        // addMode selects the action: 0 opens the location dialog, 1 opens an empty character
        // sheet, and any other value opens the house rule dialog. Passing -1 to the dialogs is how
        // a new entry is requested here.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Kies: add location, character or house rule.
                if(addMode == 0) {
                    adapter.showLocationDialog(-1);
                } else if(addMode == 1) {
                    Intent newCharacterActivity = new Intent(ItemListActivity.this, CharacterSheetActivity.class);
                    newCharacterActivity.putExtra("item_id", "");
                    ItemListActivity.this.startActivity(newCharacterActivity);
                } else {
                    adapter.showHouseRuleDialog(-1);
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The button is made visible and addMode is set only when the intent carries "addbtn".
        // Without it, addMode stays 0.
        if (bundle != null) {
            if(bundle.containsKey("addbtn")) {
                addButton.setVisibility(View.VISIBLE);
                addMode = bundle.getInt("addbtn");
            }
        }

        filterField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters the shared adapter with the whole current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detailmenu, menu);

        MenuItem printMenuItem = menu.findItem(R.id.print);
        MenuItem printItemMenuItem = menu.findItem(R.id.printitem);
        // "Print item" is only offered in two-pane mode, the only mode where detailFragment gets
        // set.
        if(twoPane) {
            printItemMenuItem.setVisible(true);
        }

        // Runs after the two-pane check so that below API 19 both print items are hidden whatever
        // the mode.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            printMenuItem.setVisible(false);
            printItemMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        String url = null;
        switch (item.getItemId())
        {
            case R.id.forum:
                url = "https://tabletop-apps.example/DD35/";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.create:
                url = "http://tabletop-apps.example/DDcreator/";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.feedback:
                DialogHelper.showFeedbackDialog(this, "D&D Complete Reference");
                break;
            case R.id.print:
                // Prints the whole list through the adapter, unlike "printitem", which prints only
                // the open detail.
                adapter.showPrintDialog(this);
                break;
            case R.id.printitem:
                if(detailFragment != null)
                    detailFragment.showPrintDialog();
                else
                    Toast.makeText(this, "First open a list item", Toast.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                // This ID represents the Home or Up button; close this activity.
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
