package com.jalridor.apps.ddcompletereference;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.ContentIndex.ContentEntry;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

/**
 * A fragment representing a single Item detail screen. This fragment is either contained in a {@link ItemListActivity} in two-pane mode (on tablets) or a {@link ItemDetailActivity} on handsets.
 */
public class ItemDetailFragment extends android.support.v4.app.Fragment {

    /**
     * The entry shown: ContentIndex.entries at the int argument "item_id".
     */
    private ContentEntry entry;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = ContentIndex.entries.get(getArguments().getInt("item_id"));
    }

    /**
     * The table the entry was read from. The list labels are the table names, except Goods
     * (equipment), Rule and HouseRule (rules) and NPC (npcs).
     */
    private String getTable() {
        String type = entry.getType();
        if (type.equals("Goods")) return "equipment";
        if (type.equals("Rule") || type.equals("HouseRule")) return "rules";
        if (type.equals("NPC")) return "npcs";
        return type.toLowerCase();
    }

    /**
     * The fixed rule entries of loadRules name an asset page instead of holding the text.
     */
    private boolean isPage() {
        return entry.getType().equals("Rule") && entry.label.endsWith(".html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
        ((TextView) rootView.findViewById(R.id.titleText)).setText(entry.title);

        WebView webView = (WebView) rootView.findViewById(R.id.webView1);
        boolean page = isPage();
        if (page) {
            webView.loadUrl("file:///android_asset/" + entry.label);
        } else {
            webView.loadDataWithBaseURL("file:///android_asset/", "<html><head></head><body>" + entry.label + "</body></html>", "text/html", "utf-8", null);
        }
        // The web view takes the touches, so they go on to the activity's swipe detector too.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getActivity().onTouchEvent(event);
                return false;
            }
        });

        // An entry the user made is edited in the homebrew screen of the DM tools (so only with
        // Premium), which reads the entry's id and table from TOEDIT and TOEDITTYPE.
        if (!page && "User".equals(entry.attributes.get("reference"))
                && BookmarkStore.getString(getActivity(), "Premium", "false").equals("true")) {
            Button editButton = (Button) rootView.findViewById(R.id.buttonedit);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkStore.setString(getActivity(), "TOEDIT", entry.name);
                    BookmarkStore.setString(getActivity(), "TOEDITTYPE", getTable());
                    getActivity().startActivity(new Intent(getActivity(), HomebrewSchermActivity.class));
                }
            });
        }
        return rootView;
    }

    /**
     * Shows the entry, found by its name in its table, in the print dialog of DndDatabase. An asset
     * page is in no table, so the same dialog shows it by its URL.
     */
    public void showPrintDialog() {
        if (isPage()) {
            new DndDatabase(getActivity()).openPrintDialog(getActivity(), entry.title).loadUrl("file:///android_asset/" + entry.label);
        } else {
            new DndDatabase(getActivity()).showPrintDialog(getActivity(), entry.title, getTable());
        }
    }
}
