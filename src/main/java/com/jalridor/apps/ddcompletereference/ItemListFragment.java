package com.jalridor.apps.ddcompletereference;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * A list fragment representing a list of Items. This fragment also supports tablet devices by allowing list items to be given an 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a {@link ItemDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class ItemListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    private Callbacks callbacks = DEFAULT_CALLBACKS;

    /**
     * The current activated item position. Only used on tablets.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * Wraps the static ContentIndex.entries list directly, so changes to that list show after
     * notifyDataSetChanged.
     */
    private CardListAdapter adapter;

    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item selections.
     */
    public interface Callbacks {

        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String id);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks DEFAULT_CALLBACKS = new Callbacks() {

        @Override
        public void onItemSelected(String id) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public ItemListFragment() {
    }

    // Called when the fragment is attached to its activity.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast, so a host activity without Callbacks is caught at attach time rather
            // than on the first click.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callbacks = (Callbacks) activity;
    }

    // Called when the fragment is created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new CardListAdapter(getActivity(), R.layout.itemlayout,
                ContentIndex.entries);
        setListAdapter(adapter);

        // Title the screen after the type of the listed entries
        if(ContentIndex.entries.size() > 0)
        {
        	// The list is assumed to hold a single type, so the first entry names it. For example,
        	// type "Spell" gives the title "Spell list". An empty list leaves the title unchanged.
        	getActivity().setTitle(ContentIndex.entries.get(0).getType() + " list");
        }
      
    }

    // Called once the fragment's view has been created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    // Called when a list item is clicked.
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
        if (ContentIndex.entries.get(position).getType().equals("Character")) {
            callbacks.onItemSelected("CHARACTER" + position);
        } else {
            callbacks.onItemSelected("" + position);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION clears the previously activated row. Any other value checks the new row.
     * The stored position is updated last so the old one is still known when clearing.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    // Called when the fragment is detached from its activity.
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = DEFAULT_CALLBACKS;
    }

    // Called to save the fragment's state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no row is active, so after a restore the containsKey check skips
        // restoring.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    // Called when the fragment resumes.
    @Override
    public void onResume() {
        super.onResume();
        // Checks if new characters were saved to the database.
        if(!ContentIndex.entries.isEmpty() && ContentIndex.entries.get(0).getType().equals("Character")) {
            DndDatabase db = new DndDatabase(getActivity());
            db.loadCharacters();
            adapter.notifyDataSetChanged();

        }
    }
}
