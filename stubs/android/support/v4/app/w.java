package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment (obfuscated name w): a fragment showing a
 * ListView, built as soon as the view is created, that takes an adapter set before then.
 */
public class w extends i
{
    private ListView list;
    private ListAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                a(list, view, position, id);
            }
        });
        return list;
    }

    /** onListItemClick hook */
    public void a(ListView listView, View view, int position, long id)
    {
    }

    /** getListView */
    public ListView b()
    {
        return list;
    }

    /** setListAdapter */
    public void a(ListAdapter listAdapter)
    {
        adapter = listAdapter;
        if (list != null)
        {
            list.setAdapter(listAdapter);
        }
    }
}
