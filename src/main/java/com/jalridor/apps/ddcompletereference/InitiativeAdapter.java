/*
 * Keeps a combatant list in initiative order for a list view, together with the index of the
 * highlighted row whose turn it is. The list is stored as Gson JSON through BookmarkStore under
 * "initiativelist", and the index under "selecteditem". The constructor builds the comparator and
 * then restores both values through loadFromPrefs. selectNext and selectPrevious move the
 * highlight with wraparound and save the index. sortAndSave reorders the rows and saves the list.
 * getView draws each row, highlights the selected position, and wires an edit dialog that changes
 * the entry in place and a remove button that moves the highlight and saves.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

public class InitiativeAdapter extends ArrayAdapter<InitiativeEntry>
{
    private final Activity activity;
    /**
     * Adapter position of the highlighted row. loadFromPrefs, the select methods and remove keep
     * it within 0..getCount()-1 when the list has rows. Sorting does not change it, so after a
     * sort it points at whatever entry now holds that position.
     */
    private int selectedIndex = 0;
    private Comparator<InitiativeEntry> comparator;

    /**
     * Constructor.
     *
     * @param activity The parent activity.
     */
    public InitiativeAdapter(Activity activity)
    {
        super(activity, R.layout.initiative);
        this.activity = activity;

        // compare is written against Object and casts both arguments, so it must only receive
        // InitiativeEntry items, which is all this adapter holds.
        comparator = new Comparator()
        {
            private int compareEntries(InitiativeEntry lhs, InitiativeEntry rhs)
            {
                // Entries are ordered by total initiative, highest first. On equal totals the
                // higher modifier sorts first: A at 15+2 and B at 14+3 both total 17, and B comes
                // before A. Entries equal in both keep their relative order, since
                // ArrayAdapter.sort uses the stable Collections.sort.
                if (lhs.initiative + lhs.modifier > rhs.initiative + rhs.modifier)
                {
                    return -1;
                }
                if (rhs.initiative + rhs.modifier > lhs.initiative + lhs.modifier)
                {
                    return 1;
                }
                // if it's equal, evaluate mod
                if (lhs.modifier > rhs.modifier)
                {
                    return -1;
                }
                if (rhs.modifier > lhs.modifier)
                {
                    return 1;
                }
                // same, stays the same
                return 0;
            }

            @Override
            public int compare(Object lhs, Object rhs)
            {
                return compareEntries((InitiativeEntry) lhs, (InitiativeEntry) rhs);
            }

        };
        // Runs last, after the comparator is assigned, so the adapter starts with the stored rows
        // and a clamped index.
        loadFromPrefs();
    }

    public void selectNext()
    {
        if (getCount() > 0)
        {
            selectedIndex++;
            // Wraps past the end. With 4 rows and index 3, the index becomes 4 % 4 = 0, which is
            // the top row.
            selectedIndex %= getCount();
            notifyDataSetChanged();
            // The index is saved on every move, so a reload resumes on the same turn.
            BookmarkStore.saveInt(activity, "selecteditem", selectedIndex);
        }
    }

    public void addEntry(String name, int initiative, int hp, int modifier)
    {
        // Only appends the row. It is not sorted or persisted until sortAndSave or saveToPrefs
        // runs.
        add(new InitiativeEntry(name, initiative, hp, modifier));
    }

    public void selectPrevious()
    {
        if (getCount() > 0)
        {
            selectedIndex--;
            if (selectedIndex < 0)
            {
                // Stepping back from row 0 wraps to the last row, for example index 3 when there
                // are 4 rows.
                selectedIndex = getCount() - 1;
            }
            notifyDataSetChanged();
            BookmarkStore.saveInt(activity, "selecteditem", selectedIndex);
        }
    }


    public void sortAndSave()
    {
         // Orders rows by the comparator above. ArrayAdapter.sort also notifies the list, by
         // default.
         sort(comparator);
         saveToPrefs();
    }

    public void saveToPrefs()
    {
        // convert the adapter to a list
        Gson gson = new Gson();
        // Copies rows in their current adapter order, so the stored JSON keeps the sorted order
        // and reloading needs no re-sort.
        ArrayList<InitiativeEntry> items = new ArrayList<InitiativeEntry>();
        for (int i = 0; i < getCount(); i++)
        {
            items.add(getItem(i));
        }
        String json = gson.toJson(items);
        BookmarkStore.saveString(activity, "initiativelist", json);
    }


    public void loadFromPrefs()
    {
        // get the selected index
        selectedIndex = BookmarkStore.loadInt(activity, "selecteditem", 0);
        // load the list
        clear();
        Gson gson = new Gson();

        // With nothing stored, the empty default is parsed. The null check below covers a null
        // result, leaving the list empty.
        ArrayList<InitiativeEntry> storedItems = gson.fromJson(
                BookmarkStore.loadString(activity, "initiativelist", ""),
                new TypeToken<ArrayList<InitiativeEntry>>()
                {
                }.getType()
        );
        if (storedItems != null)
        {
            for (int i = 0; i < storedItems.size(); i++)
            {
                add(storedItems.get(i));
            }
        }
        // fix anything if it goes out of state
        if (getCount() == 0)
        {
            selectedIndex = 0;
        }
        else
        {
            // The stored index can exceed a shorter stored list. With index 5 and 3 rows it
            // becomes 5 % 3 = 2.
            selectedIndex = selectedIndex % getCount();
        }
    }

    /**
     * This is faster than findViewById().
     */
    private class ViewHolder
    {
        /**
         * Child views of one row, looked up once when the row is inflated and reused through the
         * view tag.
         */
        private TextView nameView;
        private TextView iniView;
        private TextView hpView;
        private Button removeButton;
        private Button editButton;
        private LinearLayout holderLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // Only a newly inflated row needs its ViewHolder built. A recycled convertView already
        // carries one as its tag.
        if (view == null)
        {
            final LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.initiative, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.textViewName);
            viewHolder.iniView = (TextView) view.findViewById(R.id.textViewINI);
            viewHolder.hpView = (TextView) view.findViewById(R.id.textViewHP);
            viewHolder.removeButton = (Button) view.findViewById(R.id.buttonremove);

            viewHolder.editButton = (Button) view.findViewById(R.id.buttonEdit);
            viewHolder.holderLayout = (LinearLayout) view.findViewById(R.id.holderview);
            view.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        final InitiativeEntry entry = getItem(position);

        holder.nameView.setText(entry.name);
        // Shows the total. An entry rolled at 15 with modifier 2 shows 17, while the edit dialog
        // shows 15 and 2 separately.
        holder.iniView.setText((entry.initiative + entry.modifier) + "");
        holder.hpView.setText(entry.hp + "");
        // Both branches set every colour because recycled rows keep the colours from their
        // previous position.
        if (position == selectedIndex)
        {
            holder.nameView.setTextColor(Color.WHITE);
            holder.iniView.setTextColor(Color.WHITE);
            holder.hpView.setTextColor(Color.WHITE);
            holder.holderLayout.setBackgroundColor(Color.parseColor("#660033"));
        }
        else
        {
            holder.nameView.setTextColor(Color.BLACK);
            holder.iniView.setTextColor(Color.BLACK);
            holder.hpView.setTextColor(Color.BLACK);
            holder.holderLayout.setBackgroundColor(Color.parseColor("#FFEEEE"));
        }

        // Listeners are set again on every bind, so a recycled row acts on the entry and position
        // it now shows rather than the old ones.
        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setup a dialog in which you can edit stuff, including rolling
                final Dialog dialog = new Dialog(activity, R.style.PrintDialogTheme);
                dialog.setContentView(R.layout.initiativedialog);
                // Not cancelable, so only Cancel or a valid OK closes the dialog.
                dialog.setCancelable(false);

                EditText nameEdit = (EditText) dialog.findViewById(R.id.editTextName);
                nameEdit.setText(entry.name);
                EditText iniEdit = (EditText) dialog.findViewById(R.id.editTextINI);
                iniEdit.setText("" + entry.initiative);
                EditText iniModEdit = (EditText) dialog.findViewById(R.id.editTextINImod);
                iniModEdit.setText("" + entry.modifier);
                EditText hpEdit = (EditText) dialog.findViewById(R.id.editTextHP);
                hpEdit.setText("" + entry.hp);

                View cancelButton = dialog.findViewById(R.id.ButtonFeedCancel);
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                // roll a d20 for the initiative
                View rollButton = dialog.findViewById(R.id.buttonRoll);
                rollButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Random random = new Random();
                        // nextInt(20) gives 0..19, so the roll is 1..20. Only the field is filled;
                        // nothing changes until OK.
                        int roll = random.nextInt(20) + 1;
                        EditText iniEdit = (EditText) dialog.findViewById(R.id.editTextINI);
                        iniEdit.setText("" + roll);
                    }
                });

                // save the edited values and close the dialog
                View dialogOkButton = dialog.findViewById(R.id.ButtonSubmit);
                dialogOkButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // process the fields
                        EditText nameEdit = (EditText) dialog.findViewById(R.id.editTextName);
                        String newName = nameEdit.getText().toString();
                        int ini = 0;
                        int hp = 0;
                        int mod = 0;

                        // All three fields are parsed in one block; if one is blank or not a
                        // number, the dialog stays open and the entry is left unchanged.
                        try
                        {
                            EditText iniEdit = (EditText) dialog.findViewById(R.id.editTextINI);
                            ini = Integer.parseInt(iniEdit.getText().toString());
                            EditText iniModEdit = (EditText) dialog.findViewById(R.id.editTextINImod);
                            mod = Integer.parseInt(iniModEdit.getText().toString());
                            EditText hpEdit = (EditText) dialog.findViewById(R.id.editTextHP);
                            hp = Integer.parseInt(hpEdit.getText().toString());
                        }
                        catch (Exception ex)
                        {
                            Toast.makeText(activity, "Fill in the initiative, the modifier and the hit points as numbers.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The entry is changed in place.
                        entry.name = newName;
                        entry.modifier = mod;
                        entry.hp = hp;

                        entry.initiative = ini;
                        // The total may have changed, so the rows are re-sorted and saved.
                        // selectedIndex stays the same number.
                        sortAndSave();
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The highlight keeps to its combatant; removing that one passes the turn on.
                if (position < selectedIndex)
                {
                    // With the highlight on row 3, removing row 1 moves the index to 2, so the
                    // same combatant stays highlighted. Removing the highlighted row leaves the
                    // index unchanged, so the next row slides into it.
                    selectedIndex--;
                }
                remove(entry);
                // Removing the last row while it was highlighted makes the index equal to the
                // count, so it wraps to the top. An emptied list also resets to 0.
                if (selectedIndex >= getCount())
                {
                    selectedIndex = 0;
                }
                // The index and the list are both saved, so a reload matches what is on screen.
                BookmarkStore.saveInt(activity, "selecteditem", selectedIndex);
                saveToPrefs();
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
