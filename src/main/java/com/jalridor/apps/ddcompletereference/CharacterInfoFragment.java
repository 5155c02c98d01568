/*
 * Inflates the charactersheet layout, which must have a ScrollView root, and titles the host
 * activity. It reads no arguments and keeps no state.
 */
package com.jalridor.apps.ddcompletereference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Fragment that shows the character sheet.
 */
public class CharacterInfoFragment extends android.support.v4.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to container
        // itself. The cast throws ClassCastException if the layout root is not a ScrollView.
        ScrollView rootView = (ScrollView)inflater.inflate(R.layout.charactersheet, container, false);        
    	
		return rootView;
    }

    @Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle("Character sheet");
	}

    
}
