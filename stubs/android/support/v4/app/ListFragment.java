package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment: a fragment showing a ListView, built as soon
 * as the view is created, that takes an adapter set before then.
 */
public class ListFragment extends Fragment
{
    private ListView list;
    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onListItemClick(list, view, position, id);
            }
        });
        return list;
    }

    public void onListItemClick(ListView listView, View view, int position, long id)
    {
    }

    public ListView getListView()
    {
        return list;
    }

    public void setListAdapter(ListAdapter listAdapter)
    {
        adapter = listAdapter;
        if (list != null)
        {
            list.setAdapter(listAdapter);
        }
    }
}
