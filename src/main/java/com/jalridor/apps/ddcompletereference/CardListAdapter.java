/*
 * Backs a list screen of reference entries. getView turns each ContentEntry into an HTML label, an
 * icon or avatar, and a bookmark checkbox. User-made Location and HouseRule rows also get edit and
 * remove buttons. The adapter displays the list held in items, while originalItems keeps the
 * unfiltered set that getFilter searches and whose matches it copies back into items. Create, edit
 * and delete flows write through a lazily created DndDatabase, then update items and
 * originalItems, and register new entries in the static ContentIndex.entriesByName map. Bookmarks
 * are stored per entry type as a comma-separated string in BookmarkStore and cached in memory for
 * the last type seen. Printing turns up to 36 entries into a JSON card list, posts it to a remote
 * page in an off-screen WebView, and hands the loaded page to the Android print framework.
 */
package com.jalridor.apps.ddcompletereference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;
import com.jalridor.apps.ddcompletereference.content.ContentIndex.ContentEntry;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;
import com.jalridor.apps.ddcompletereference.content.RoundedImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ArrayAdapter over the very list object kept in items, so adding or removing through the
 * adapter and through items changes one list; getView is overridden to build every row itself
 * rather than using the text view resource.
 */
public class CardListAdapter extends ArrayAdapter<ContentEntry> implements Filterable {
    /**
     * The list on screen and the one the filter rewrites in place; the row positions used by
     * getView, the edit and remove buttons and the bookmark listener all index into it, so they
     * are only meaningful for the current filter result.
     */
    private List<ContentEntry> items;
    private List<ContentEntry> originalItems;
    /**
     * Used to inflate rows, read assets and strings, build the delete confirmation, and as the
     * context for DndDatabase and BookmarkStore.
     */
    private Activity activity;
    /**
     * Entry type whose bookmarks are currently loaded into favoriteKeys; it starts empty, so the
     * first row with a non-empty type forces a load.
     */
    private String lastCategory = "";
    /**
     * In-memory bookmarked entry names for lastCategory, with empty pieces dropped; the checkbox
     * listener edits it and writes it back as one string.
     */
    private ArrayList<String> favoriteKeys;
    /**
     * Raw result of splitting the stored comma-separated value; it can hold an empty string, which
     * both load loops skip.
     */
    private String[] favoriteKeysArray;
    /**
     * Comma-joined form of favoriteKeys, rebuilt from scratch before each save.
     */
    private String favoriteCsv = "";
    /**
     * Created on the first save or delete and then reused by the location dialog, the rule dialog
     * and the delete confirmation.
     */
    private DndDatabase contentStore;
    /**
     * Entry being edited, removed or bookmarked. Each handler sets it from a row position just
     * before use, and the location and rule submit handlers read the value set when their dialog
     * opened.
     */
    private ContentEntry selectedItem;
    /**
     * Holds the off-screen WebView from the moment its post starts until its page has finished and
     * been sent to printing; this field shares its name with the printWebView method.
     */
    private WebView printWebView;


    //Konstruktor
    public CardListAdapter(Activity activity, int textViewResourceId, List<ContentEntry> items) {
        // Hands the caller's list to ArrayAdapter as is, so the adapter displays exactly this list
        // object and later changes to items show up after a notify call.
        super(activity, textViewResourceId, items);
        this.items = items;
        // items is the same list ArrayAdapter displays, and the filter clears and refills it;
        // originalItems keeps its own list of the same entries so each filter pass starts from the
        // full set, and an entry removed from both is gone from both.
        this.originalItems = new ArrayList<ContentEntry>(items);
        this.activity = activity;

    }

    /**
     * Decodes an image from a filesystem path. It returns null both when opening or reading the
     * file throws an IOException and when BitmapFactory cannot decode the data, so callers have to
     * test the result for null.
     */
    private Bitmap loadBitmap(String filepath) {
        Bitmap bitmap = null;
        try {
            File f = new File(filepath);
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Caches the child views of one inflated row so a recycled row skips the findViewById lookups;
     * getView stores it as the row view's tag and reads it back on reuse.
     */
    public class ViewHolder {
        public TextView nameView;
        public CheckBox bookmarkCheckBox;
        public Button removeButton;
        public Button editButton;
        public RoundedImage avatarImage;
        public RoundedImage iconImage;
    }

    /**
     * Sends an already loaded WebView to the system print service as a job named after the app
     * plus " Document". Below Android 4.4 it shows a toast and returns; an exception while
     * creating the job is caught and produces no message.
     */
    @TargetApi(19)
    private void printWebView(WebView webView, Context context) {

        // TargetApi only silences the lint check; this runtime test is what keeps the API 19 print
        // calls from running on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(context, "Sorry, printing only works on Android 4.4+", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager)context.getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            // Create a print job with name and adapter instance
            String jobName = context.getString(R.string.app_name) + " Document";
            // An empty PrintAttributes builder sets no attributes, leaving paper and layout
            // choices to the system print dialog.
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());


        } catch (Exception e) {

        }
    }

    /**
     * Builds the JSON array text for at most the first 36 entries of items, in their current,
     * possibly filtered, order. Each entry's type chooses a color, front and back icon, subtitle,
     * property lines and body text. The three pick arguments then replace color or icons on every
     * card unless they equal "Default". Property lines are prebuilt quoted strings "property |
     * Label | value" ending in a comma and newline, so they splice straight into the contents
     * array.
     */
    public String buildCardsJson(Context context, String colorPick, String iconPick, String iconBackPick) {
        StringBuilder json = new StringBuilder();
        json.append("[");

        // Color and subtitle carry over from the previous card unless set again
        String color = "ForestGreen";
        String subtitle = "";
        // Stops at 36 entries even when items is longer; a null entry produces no card but still
        // uses up one of the 36 slots.
        for (int i = 0; i < items.size() && i < 36; i++) {
            // Icons, properties and body text reset for each card, unlike color and subtitle,
            // which are declared outside the loop.
            String content = "";
            String icon = "dd35";
            String icon_back = "dd35";
            ContentEntry item = items.get(i);
            String properties = "";
            String title = "";

            if (item != null) {
                title = item.title;

                // Spell cards are Maroon with book icons and take the school as subtitle. They add
                // one property line per attribute present, in the fixed order level, casting time,
                // components, range, duration, area, saving throw; a missing attribute simply adds
                // no line.
                if (item != null && item.getType().equals("Spell")) {
                    color = "Maroon";
                    icon = "white-book";
                    icon_back = "magic-swirl";
                    if (item.attributes.get("school") != null) {
                        subtitle = item.attributes.get("school");
                    }
                    if (item.attributes.get("level") != null) {
                        properties = properties + "\"property | Level | " + DndDatabase.escapeJson(item.attributes.get("level")) + "\",\n";
                    }
                    if (item.attributes.get("casting_time") != null) {
                        properties = properties + "\"property | Casting Time | " + DndDatabase.escapeJson(item.attributes.get("casting_time")) + "\",\n";
                    }
                    if (item.attributes.get("components") != null) {
                        properties = properties + "\"property | Components | " + DndDatabase.escapeJson(item.attributes.get("components")) + "\",\n";
                    }
                    if (item.attributes.get("range") != null) {
                        // Only the range label comes from a string resource here; the other spell
                        // labels are fixed English text.
                        properties = properties + "\"property | " + context.getString(R.string.attack_range) + " | " + DndDatabase.escapeJson(item.attributes.get("range")) + "\",\n";
                    }
                    if (item.attributes.get("duration") != null) {
                        properties = properties + "\"property | Duration | " + DndDatabase.escapeJson(item.attributes.get("duration")) + "\",\n";
                    }
                    if (item.attributes.get("area") != null) {
                        properties = properties + "\"property | Area | " + DndDatabase.escapeJson(item.attributes.get("area")) + "\",\n";
                    }
                    if (item.attributes.get("saving_throw") != null) {
                        properties = properties + "\"property | Saving Throw | " + DndDatabase.escapeJson(item.attributes.get("saving_throw")) + "\",\n";
                    }
                    if (item.attributes.get("description") != null) {
                        // Newlines are removed from the description rather than escaped, so the
                        // body reaches the card as one run of text.
                        content = item.attributes.get("description").replaceAll("\n", "");
                    }
                } else if (item != null && (item.getType().equals("Equipment") || item.getType().equals("Goods"))) {
                    // Equipment and Goods split on family: exactly "Armor and Shields" gives a
                    // RoyalBlue shield card, while any other family, or none, gives a SteelBlue
                    // sword card. The containsKey test keeps the equals call away from entries
                    // with no family.
                    if (item.attributes.containsKey("family") && item.attributes.get("family").equals("Armor and Shields")) {
                        color = "RoyalBlue";
                        icon = "shield";
                        icon_back = "knapsack";
                        if (item.attributes.get("subcategory") != null) {
                            subtitle = item.attributes.get("subcategory");
                        }
                        if (item.attributes.get("armor_shield_bonus") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.ASB) + " | " + DndDatabase.escapeJson(item.attributes.get("armor_shield_bonus")) + "\",\n";
                        }
                        if (item.attributes.get("maximum_dex_bonus") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.MDB) + " | " + DndDatabase.escapeJson(item.attributes.get("maximum_dex_bonus")) + "\",\n";
                        }
                        if (item.attributes.get("armor_check_penalty") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.ACP) + " | " + DndDatabase.escapeJson(item.attributes.get("armor_check_penalty")) + "\",\n";
                        }
                        if (item.attributes.get("arcane_spell_failure_chance") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.Arcanespellfailure) + " | " + DndDatabase.escapeJson(item.attributes.get("arcane_spell_failure_chance")) + "\",\n";
                        }
                        if (item.attributes.get("weight") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.Weight) + " | " + DndDatabase.escapeJson(item.attributes.get("weight")) + "\",\n";
                        }
                        if (item.attributes.get("cost") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.cost) + " | " + DndDatabase.escapeJson(item.attributes.get("cost")) + "\",\n";
                        }
                        if (item.attributes.get("description") != null) {
                            content = item.attributes.get("description").replaceAll("\n", "");
                        }

                    } else {
                        // The non-armor branch lists the armor fields too when they exist, and
                        // adds the dmg_m and dmg_s values under the damagem and damages labels
                        // before weight and cost.
                        color = "SteelBlue";
                        icon = "mixed-swords";
                        icon_back = "knapsack";
                        if (item.attributes.get("subcategory") != null) {
                            subtitle = item.attributes.get("subcategory");
                        }
                        if (item.attributes.get("armor_shield_bonus") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.ASB) + " | " + DndDatabase.escapeJson(item.attributes.get("armor_shield_bonus")) + "\",\n";
                        }
                        if (item.attributes.get("maximum_dex_bonus") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.MDB) + " | " + DndDatabase.escapeJson(item.attributes.get("maximum_dex_bonus")) + "\",\n";
                        }
                        if (item.attributes.get("armor_check_penalty") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.ACP) + " | " + DndDatabase.escapeJson(item.attributes.get("armor_check_penalty")) + "\",\n";
                        }
                        if (item.attributes.get("arcane_spell_failure_chance") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.Arcanespellfailure) + " | " + DndDatabase.escapeJson(item.attributes.get("arcane_spell_failure_chance")) + "\",\n";
                        }
                        if (item.attributes.get("dmg_m") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.damagem) + " | " + DndDatabase.escapeJson(item.attributes.get("dmg_m")) + "\",\n";
                        }
                        if (item.attributes.get("dmg_s") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.damages) + " | " + DndDatabase.escapeJson(item.attributes.get("dmg_s")) + "\",\n";
                        }
                        if (item.attributes.get("weight") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.Weight) + " | " + DndDatabase.escapeJson(item.attributes.get("weight")) + "\",\n";
                        }
                        if (item.attributes.get("cost") != null) {
                            properties = properties + "\"property | " + context.getString(R.string.cost) + " | " + DndDatabase.escapeJson(item.attributes.get("cost")) + "\",\n";
                        }
                        if (item.attributes.get("description") != null) {
                            content = item.attributes.get("description").replaceAll("\n", "");
                        }
                    }
                } else if (item != null && item.getType().equals("Monster")) {
                    // Monsters never set a color, so they keep the previous card's one: a Monster
                    // right after a Spell prints Maroon, and a Monster as the first card prints
                    // ForestGreen. The subtitle joins size and type, "Large" and "Dragon" giving
                    // "Large Dragon", only when both exist.
                    icon = "dragon-head";
                    icon_back = "dd35";
                    if (item.attributes.get("type") != null && item.attributes.get("size") != null) {
                        subtitle = item.attributes.get("size") + " " + item.attributes.get("type");
                    }
                    if (item.attributes.get("hit_dice") != null) {
                        properties = properties + "\"property | Hit Dice | " + DndDatabase.escapeJson(item.attributes.get("hit_dice")) + "\",\n";
                    }
                    if (item.attributes.get("armor_class") != null) {
                        properties = properties + "\"property | Armor Class | " + DndDatabase.escapeJson(item.attributes.get("armor_class")) + "\",\n";
                    }
                    if (item.attributes.get("full_attack") != null) {
                        properties = properties + "\"property | Full Attack | " + DndDatabase.escapeJson(item.attributes.get("full_attack")) + "\",\n";
                    }
                    if (item.attributes.get("challenge_rating") != null) {
                        // Only challenge_rating has its newlines stripped before escaping; the
                        // other property values go to escapeJson as stored.
                        properties = properties + "\"property | Challenge Rating | " + DndDatabase.escapeJson(item.attributes.get("challenge_rating").replaceAll("\n", "")) + "\",\n";
                    }
                    if (item.attributes.get("alignment") != null) {
                        properties = properties + "\"property | Alignment | " + DndDatabase.escapeJson(item.attributes.get("alignment")) + "\",\n";
                    }
                    // The whole stat block, flattened to one line, becomes the body and is cut to
                    // 400 characters further down.
                    if (item.attributes.get("stat_block") != null) {
                        content = item.attributes.get("stat_block").replaceAll("\n", "");
                    }
                } else {
                    // Every other type, including Skill, Location and HouseRule, takes its
                    // subtitle from category and its body from the entry's HTML label.
                    if (item.attributes.get("category") != null) {
                        subtitle = item.attributes.get("category");
                    }
                    Log.v("card1", String.valueOf(item.label));
                    if (item.label != null) {
                        // Newlines go first because the dot in these patterns does not match a
                        // line break, so an h1 or anchor tag spread over lines would otherwise
                        // survive. Then tabs, anchor tags and the whole h1 block are removed and
                        // the rest becomes plain text. For example, "<h1>Old
                        // Mill</h1><b>Type:</b>Ruin" turns into "Type:Ruin".
                        content = Html.fromHtml(item.label.replaceAll("\n", "").replaceAll("\t", "").replaceAll("<a .*?>", "").replaceAll("</a>", "").replaceAll("<h1>.*?</h1>", "")).toString();
                    }
                }
                // Skill gets its own icon pair after the type branch, replacing the default pair
                // it picked up above.
                if (item != null && item.getType().equals("Skill")) {
                    icon_back = "dd35";
                    icon = "muscle-up";
                }

                // 400 letters max.
                if (content.length() > 400) {
                    // A 450-character body keeps its first 400 characters and gains "...", 403
                    // characters in all; a body of exactly 400 is left alone.
                    content = content.substring(0, 400) + "...";
                }

                // Dialog picks are applied per card, so a non-Default color covers every card,
                // including Monsters that would otherwise inherit one.
                if (!colorPick.equals("Default")) {
                    color = colorPick;
                }
                if (!iconPick.equals("Default")) {
                    icon = iconPick;
                }
                if (!iconBackPick.equals("Default")) {
                    icon_back = iconBackPick;
                }

                // Each card object ends with a comma that the code after the loop strips from the
                // last one. Contents run subtitle, rule, property lines, rule, fill, text, fill,
                // and the single tag is the entry type.
                json.append("{\n"
                        + "\"count\": 1,\n"
                        + "\"color\": \"" + color + "\",\n"
                        + "\"title\": \"" + DndDatabase.escapeJson(title) + "\",\n"
                        + "\"icon\": \"" + icon + "\",\n"
                        + "\"icon_back\": \"" + icon_back + "\",\n"
                        + "\"contents\": [\n"
                        + "\"subtitle | " + DndDatabase.escapeJson(subtitle) + "\",\n"
                        + "\"rule\",\n"
                        + properties
                        + "\"rule\",\n"
                        + "\"fill | 1\",\n"
                        + "\"text | " + DndDatabase.escapeJson(content) + "\",\n"
                        + "\"fill | 1\",\n"
                        + "],\n"
                        + "\"tags\": [\n"
                        + "\"" + DndDatabase.escapeJson(item.getType()) + "\"\n"
                        + "]\n"
                        + "},");
            }
        }

        String jsonS = json.toString();
        // Drops the trailing comma, if there is a card, and closes the array: "[{…},{…}," becomes
        // "[{…},{…}]", and "[" becomes "[]".
        jsonS = (jsonS.endsWith(",") ? jsonS.substring(0, jsonS.length()-1) : jsonS) + "]";
        return jsonS;
    }

    /**
     * Opens the add or edit location dialog. A pos of -1 starts blank; a position of 0 or more
     * loads that entry from items into the fields and relabels the submit button "Save". On submit
     * the entry is rebuilt from the form, stored through DndDatabase and added to the adapter;
     * when editing, the old row and list entries are removed first.
     */
    public void showLocationDialog(int pos) {
        Context context = this.getContext();
        final Dialog locationDialog = new Dialog(context, R.style.PrintDialogTheme);
        locationDialog.setContentView(R.layout.addlocationdialog);
        // Not cancelable, so back presses and outside taps leave it open; only Cancel and Submit
        // dismiss it.
        locationDialog.setCancelable(false);
        final Spinner locationCategorySpinner = (Spinner) locationDialog.findViewById(R.id.LocationCategory);
        String[] locationCategories = context.getResources().getStringArray(R.array.locationcategories);
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, locationCategories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationCategorySpinner.setAdapter(categoryAdapter);

        final LinearLayout natureLayout = (LinearLayout) locationDialog.findViewById(R.id.nature);
        // Shows the nature section only while the selected category text is exactly "Nature"; any
        // other choice sets it GONE so it takes no space.
        locationCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                int visible = View.GONE;
                if (locationCategorySpinner.getSelectedItem().toString().equals("Nature")) {
                    visible = View.VISIBLE;
                }
                natureLayout.setVisibility(visible);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //no other thing is required
            }
        });
        if (pos > -1) {
            // Kept in the field because the submit handler needs the original entry to delete its
            // row and list entries.
            selectedItem = items.get(pos);
            EditText editname = (EditText) locationDialog.findViewById(R.id.editname);
            editname.setText(selectedItem.title);
            String[] locationcategories = context.getResources().getStringArray(R.array.locationcategories);
            //Select correct item in spinner
            int selectedCategory = 0;
            // Falls back to index 0 when the stored category is absent or not in the array; the
            // loop stops at the first match.
            for (int categoryid = 0; categoryid < locationcategories.length ; categoryid++) {
                if (locationcategories[categoryid].equals(selectedItem.attributes.get("category"))) {
                    selectedCategory = categoryid;
                    break;
                }
            }
            locationCategorySpinner.setSelection(selectedCategory);
            // Only attributes that exist are copied; other fields keep the layout's initial text.
            if (selectedItem.attributes.containsKey("type")) {
                EditText edittype = (EditText) locationDialog.findViewById(R.id.edittype);
                edittype.setText(selectedItem.attributes.get("type"));
            }
            if (selectedItem.attributes.containsKey("size")) {
                EditText editsize = (EditText) locationDialog.findViewById(R.id.editsize);
                editsize.setText(selectedItem.attributes.get("size"));
            }
            if (selectedItem.attributes.containsKey("population")) {
                EditText editpopulation = (EditText) locationDialog.findViewById(R.id.editpopulation);
                editpopulation.setText(selectedItem.attributes.get("population"));
            }
            if (selectedItem.attributes.containsKey("alignment")) {
                EditText editaligment = (EditText) locationDialog.findViewById(R.id.editalign);
                editaligment.setText(selectedItem.attributes.get("alignment"));
            }
            if (selectedItem.attributes.containsKey("notes")) {
                EditText editnotes = (EditText) locationDialog.findViewById(R.id.editnotes);
                editnotes.setText(selectedItem.attributes.get("notes"));
            }
            Button buttonSubmit = (Button) locationDialog.findViewById(R.id.ButtonSubmit);
            buttonSubmit.setText("Save");
        }
        locationDialog.findViewById(R.id.ButtonFeedCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
        locationDialog.findViewById(R.id.ButtonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields are read when Submit is pressed, so they reflect what the user typed
                // after the dialog opened.
                EditText editname = (EditText) locationDialog.findViewById(R.id.editname);
                String name = editname.getText().toString();
                String category = locationCategorySpinner.getSelectedItem().toString();
                EditText edittype = (EditText) locationDialog.findViewById(R.id.edittype);
                String type = edittype.getText().toString();
                EditText editsize = (EditText) locationDialog.findViewById(R.id.editsize);
                String size = editsize.getText().toString();
                EditText editpopulation = (EditText) locationDialog.findViewById(R.id.editpopulation);
                String population = editpopulation.getText().toString();
                EditText editalign = (EditText) locationDialog.findViewById(R.id.editalign);
                String align = editalign.getText().toString();
                EditText editnotes = (EditText) locationDialog.findViewById(R.id.editnotes);
                String notes = editnotes.getText().toString();

                // Builds the HTML shown for the location: the name in h1, the category in italics,
                // then a bold line for each non-empty type, size, population and alignment, and
                // finally the notes with newlines as <br/>. For name "Old Mill", category "Town",
                // type "Ruin" and the rest empty, it starts "<h1>Old
                // Mill</h1><i>Town</i><br/><br/><b>Type:</b>Ruin<br/>".
                String fullText = "<h1>"+name+"</h1><i>"+category+"</i><br/><br/>";
                if (!type.equals("")) {
                    fullText += "<b>Type:</b>"+type+"<br/>";
                }
                if (!size.equals("")) {
                    fullText += "<b>Size:</b>"+size+"<br/>";
                }
                if (!population.equals("")) {
                    fullText += "<b>Population:</b>"+population+"<br/>";
                }
                if (!align.equals("")) {
                    fullText += "<b>General Alignment:</b>"+align+"<br/>";
                }
                fullText += "<br/><b>Description</b><br/>"+notes.replaceAll("\\n","<br/>");
                // The database object is created lazily here and shared with the rule dialog and
                // the delete confirmation.
                if (contentStore == null) {
                    contentStore = new DndDatabase(activity);
                }
                String id;
                // An edit is a delete plus an insert: the old row is deleted by the entry's name,
                // the entry leaves items, originalItems and the adapter, and the new row gets
                // whatever id insertLocation returns.
                if (pos == -1) {
                    id = contentStore.insertLocation(name, category, type, size, population, align, notes, fullText);
                } else {
                    contentStore.deleteLocation(selectedItem.name);
                    items.remove(selectedItem);
                    originalItems.remove(selectedItem);
                    remove(selectedItem);
                    id = contentStore.insertLocation(name, category, type, size, population, align, notes, fullText);
                }
                // The attribute map mirrors the form, so getView, the filter and a later edit find
                // category, type, size, alignment and notes under the same keys the dialog reads.
                Map<String,String> attributes = new HashMap<>();
                attributes.put("id", id);
                attributes.put("name", name);
                attributes.put("full_text", fullText);
                attributes.put("category", category);
                attributes.put("type", type);
                attributes.put("size", size);
                attributes.put("population", population);
                attributes.put("alignment", align);
                attributes.put("notes", notes);
                attributes.put("reference", "User");
                Log.v("id",id);
                ContentEntry entry = new ContentEntry(id, name, fullText, attributes, "Location");
                // Appending through the adapter adds to items, the list on screen.
                CardListAdapter.this.add(entry);
                // The index and the unfiltered list gain the entry only when its id is new to
                // ContentIndex.entriesByName; when the id is already there, only the adapter gets
                // the entry.
                if (!ContentIndex.entriesByName.containsKey(id)) {
                    ContentIndex.entriesByName.put(id, entry);
                    originalItems.add(entry);
                }
                notifyDataSetChanged();
                locationDialog.dismiss();
                Toast.makeText(getContext(), "Location added.", Toast.LENGTH_SHORT).show();
            }
        });
        locationDialog.show();
    }




    //Voeg de print dialog toe
    public void showPrintDialog(final Context context) {

        // Printing needs the KitKat print API, so older versions get a toast and no dialog at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(context, "Sorry, printing only works on Android 4.4+", Toast.LENGTH_LONG).show();
            return;
        }

        // The warning appears for 36 or more items; buildCardsJson stops at 36 either way.
        if (items.size() >= 36) {
            Toast.makeText(context, "Too many items to print, printing only the first 36.", Toast.LENGTH_LONG).show();
        }

        // Cancelable, unlike the location and rule dialogs.
        final Dialog printDialog = new Dialog(context, R.style.PrintDialogTheme);
        printDialog.setContentView(R.layout.printdialog);
        printDialog.setCancelable(true);
        printDialog.findViewById(R.id.ButtonFeedCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printDialog.dismiss();
            }
        });

        // The print-style section is filled here but hidden further down; Submit reads only the
        // color spinner and the two icon spinners.
        Spinner printStyleSpinner = (Spinner) printDialog.findViewById(R.id.SpinnerPrintStyle);
        String[] printStyles = context.getResources().getStringArray(R.array.printstyles);
        ArrayAdapter<String> printStyleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, printStyles);
        printStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printStyleSpinner.setAdapter(printStyleAdapter);

        final Spinner cardColorSpinner = (Spinner) printDialog.findViewById(R.id.SpinnerCardColor);
        String[] cardColors = context.getResources().getStringArray(R.array.cardcolors);
        ArrayAdapter<String> cardColorAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardColors);
        cardColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardColorSpinner.setAdapter(cardColorAdapter);
        final Spinner cardIconFrontSpinner = (Spinner) printDialog.findViewById(R.id.SpinnerCardIconFront);
        String[] cardIcons = context.getResources().getStringArray(R.array.cardicons);
        ArrayAdapter<String> cardIconSpinnerArrayAdapterFront = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardIcons);
        cardIconSpinnerArrayAdapterFront.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardIconFrontSpinner.setAdapter(cardIconSpinnerArrayAdapterFront);
        final Spinner cardIconBackSpinner = (Spinner) printDialog.findViewById(R.id.SpinnerCardIconBack);
        // The back-icon spinner reuses the front adapter, so both offer the same cardicons list.
        cardIconBackSpinner.setAdapter(cardIconSpinnerArrayAdapterFront);

        final LinearLayout cardcolorlayout = (LinearLayout) printDialog.findViewById(R.id.cardcolor);
        final LinearLayout cardfrontlayout = (LinearLayout) printDialog.findViewById(R.id.cardfront);
        final LinearLayout cardbacklayout = (LinearLayout) printDialog.findViewById(R.id.cardback);
        final LinearLayout printstylelayout = (LinearLayout) printDialog.findViewById(R.id.printstyle);

        // Color and both icon sections are shown, and the print-style section is set GONE.
        int visible = View.VISIBLE;
        cardcolorlayout.setVisibility(visible);
        cardfrontlayout.setVisibility(visible);
        cardbacklayout.setVisibility(visible);
        visible = View.GONE;
        printstylelayout.setVisibility(visible);

        printDialog.findViewById(R.id.ButtonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts; nothing more appears until the
                // system print dialog opens after the page loads.
                printDialog.dismiss();
                // A choice of "Default" in any spinner keeps the per-type value chosen inside
                // buildCardsJson.
                String colorPick = cardColorSpinner.getSelectedItem().toString();
                String iconPick = cardIconFrontSpinner.getSelectedItem().toString();
                String iconBackPick = cardIconBackSpinner.getSelectedItem().toString();

                // This WebView is never attached to a layout; it only loads the posted page and
                // supplies the print adapter.
                WebView webView = new WebView(context);
                webView.setWebViewClient(new WebViewClient() {
                    // Returning false keeps redirects and link loads inside this WebView instead
                    // of handing them to another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Printing waits for onPageFinished so the adapter prints the loaded page.
                        // This call is to the method, while the next line clears the field of the
                        // same name.
                        printWebView(view, context);
                        printWebView = null;
                    }
                });


                String json = buildCardsJson(context, colorPick, iconPick, iconBackPick);
                String jsonEncoded = "";
                // UTF-8 form encoding turns "[{" into "%5B%7B"; if encoding throws, jsonEncoded
                // stays empty and the post carries an empty cards value.
                try {
                    jsonEncoded = URLEncoder.encode(json, "utf-8");
                } catch (Exception e) {

                }
                // Form body of two fields, cards with the encoded JSON followed by a second fixed
                // field, sent as the POST body bytes.
                String postData = "cards=" + jsonEncoded + "&secret=YOUR_CARDS_SECRET";
                // Set before postUrl so it applies to the page being loaded.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.postUrl("https://cards-service.example/DDcards/cards.php", postData.getBytes());
                // Stored only after the post starts, and cleared again in onPageFinished.
                printWebView = webView;
            }
        });

        printDialog.show();
    }

    /**
     * Opens the add or edit dialog for a house rule. A pos of -1 starts blank; a position of 0 or
     * more loads that entry's title and label into the form and relabels the button "Save". The
     * rule text is stored with <br/> for newlines and turned back here, so typed "a\nb" is saved
     * as "a<br/>b" and shown again as "a\nb".
     */
    public void showHouseRuleDialog(int pos) {
        Context context = this.getContext();
        final Dialog hRuleDialog = new Dialog(context, R.style.PrintDialogTheme);
        hRuleDialog.setContentView(R.layout.addruledialog);
        hRuleDialog.setCancelable(false);


        if (pos > -1) {
            selectedItem = items.get(pos);
            EditText editname = (EditText) hRuleDialog.findViewById(R.id.editname);
            editname.setText(selectedItem.title);
            EditText editnotes = (EditText) hRuleDialog.findViewById(R.id.editnotes);
            editnotes.setText(selectedItem.label.replaceAll("<br/>", "\n"));

            Button buttonSubmit = (Button) hRuleDialog.findViewById(R.id.ButtonSubmit);
            buttonSubmit.setText("Save");
        }
        hRuleDialog.findViewById(R.id.ButtonFeedCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hRuleDialog.dismiss();
            }
        });
        hRuleDialog.findViewById(R.id.ButtonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editname = (EditText) hRuleDialog.findViewById(R.id.editname);
                String name = editname.getText().toString();
                EditText editnotes = (EditText) hRuleDialog.findViewById(R.id.editnotes);
                String notes = editnotes.getText().toString().replaceAll("\\n","<br/>");

                if (contentStore == null) {
                    contentStore = new DndDatabase(activity);
                }
                // An edit deletes the old rule by the entry's name and drops the entry from items,
                // originalItems and the adapter before the replacement is inserted.
                if (pos != -1) {
                    contentStore.deleteRule(selectedItem.name);
                    items.remove(selectedItem);
                    originalItems.remove(selectedItem);
                    remove(selectedItem);
                }
                // Store the rule and create its entry
                String id = contentStore.insertRule(name, notes);

                // The notes, already in <br/> form, are stored as full_text and passed to the new
                // entry as its text, which the edit path reads back as label.
                Map<String,String> attributes = new HashMap<>();
                attributes.put("id", id);
                attributes.put("name", name);
                attributes.put("full_text", notes);
                attributes.put("reference", "User");
                Log.v("id",id);
                ContentEntry entry = new ContentEntry(id, name, notes, attributes, "HouseRule");
                CardListAdapter.this.add(entry);
                // As with locations, the index and originalItems get the entry only when its id is
                // not already in ContentIndex.entriesByName.
                if (!ContentIndex.entriesByName.containsKey(id)) {
                    ContentIndex.entriesByName.put(id, entry);
                    originalItems.add(entry);
                }
                notifyDataSetChanged();
                hRuleDialog.dismiss();
                Toast.makeText(getContext(), "Rule added.", Toast.LENGTH_SHORT).show();
            }
        });
        hRuleDialog.show();
    }

    //Volledige filter op alles wat de gebruiker ziet...
    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. performFiltering, which Filter runs on a worker
        // thread, matches against originalItems; publishResults, which runs on the UI thread,
        // replaces the contents of items with the matches.
        return new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Clears and refills the same list object the adapter shows instead of swapping in
                // a new one, since ArrayAdapter keeps displaying items.
                items.clear();
                items.addAll((ArrayList<ContentEntry>) results.values);

                // With no matches the adapter reports its data invalidated, which list views treat
                // as nothing to show; otherwise it signals a change so rows are rebuilt.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test: the constraint and each field are
                // lower-cased before contains.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new Filter.FilterResults();

                final List<ContentEntry> list = originalItems;

                // An empty constraint matches every entry, because every string contains the empty
                // string, so clearing the search restores the full set.
                final ArrayList<ContentEntry> matches = new ArrayList<ContentEntry>();

                ContentEntry entry = null;
                if(filterString != null && originalItems != null) {
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        entry = list.get(i);
                        // An entry matches when its title or type contains the text. Beyond that,
                        // entries with both short_description and level are checked only on those
                        // two fields, and all other entries on category, type and school. So a
                        // spell with short_description, level and school "Evocation" does not
                        // match "evoc" unless its title or type does.
                        if (entry.title.toLowerCase().contains(filterString)
                           || entry.getType().toLowerCase().contains(filterString)
                           || (entry.attributes.get("short_description") != null
                               && entry.attributes.get("level") != null
                               ? entry.attributes.get("short_description").toLowerCase().contains(filterString)
                               || entry.attributes.get("level").toLowerCase().contains(filterString)
                               : entry.attributes.get("category") != null
                               && entry.attributes.get("category").toLowerCase().contains(filterString)
                               || entry.attributes.get("type") != null
                               && entry.attributes.get("type").toLowerCase().contains(filterString)
                               || entry.attributes.get("school") != null
                               && entry.attributes.get("school").toLowerCase().contains(filterString))) {
                            matches.add(entry);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                }

                return results;
            }
        };
    }


    /**
     * Builds one row: it reuses or inflates the view, sets up edit and remove buttons for user
     * entries, and picks an icon or avatar and an HTML label by type. It then sets the bookmark
     * checkbox from the cached names for that type. The row position is stored as a tag on the
     * buttons and checkbox, so each click handler looks up the current entry in items when it
     * fires.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemlayout, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.bookmarkCheckBox = (CheckBox)convertView.findViewById(R.id.bookmark);
            holder.removeButton = (Button) convertView.findViewById(R.id.buttonremove);
            holder.editButton = (Button) convertView.findViewById(R.id.buttonedit);
            holder.avatarImage = (RoundedImage)convertView.findViewById(R.id.avatar);
            holder.iconImage = (RoundedImage)convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears the old listener before setChecked runs below; otherwise a recycled row's
        // listener would fire for its previous position and save a bookmark change the user never
        // made.
        holder.bookmarkCheckBox.setOnCheckedChangeListener(null);

        ContentEntry entry = items.get(position);
        if (entry != null) {
            String label = "";
            // Both buttons start hidden because a recycled view may come from a Location or
            // HouseRule row.
            holder.removeButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            if (entry.getType().equals("Location") || entry.getType().equals("HouseRule")) {
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.VISIBLE);
                // Positions travel as tags and are parsed back in onClick, so the same listener
                // code works for whichever row the view now shows.
                holder.removeButton.setTag(position);
                holder.editButton.setTag(position);

                if (entry.getType().equals("Location")) {
                    holder.editButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLocationDialog(Integer.valueOf(v.getTag().toString()));
                        }
                    });
                } else if (entry.getType().equals("HouseRule")) {
                    holder.editButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showHouseRuleDialog(Integer.valueOf(v.getTag().toString()));
                        }
                    });
                }

                holder.removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = Integer.valueOf(v.getTag().toString());
                        // The entry is looked up when the button is pressed and kept in
                        // selectedItem for the confirmation callback.
                        selectedItem = items.get(pos);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Confirm");
                        alertDialogBuilder.setMessage(activity.getString(R.string.areusure));
                        // Yes deletes the database row by the entry's name, using deleteRule for
                        // HouseRule and deleteLocation for Location. It then removes the entry
                        // from items, originalItems and the adapter, and refreshes the list.
                        alertDialogBuilder.setPositiveButton(activity.getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (contentStore == null) {
                                    contentStore = new DndDatabase(activity);
                                }
                                if (selectedItem.getType().equals("HouseRule")) {
                                    contentStore.deleteRule(selectedItem.name);
                                } else if (selectedItem.getType().equals("Location")) {
                                    contentStore.deleteLocation(selectedItem.name);
                                }
                                dialog.dismiss();
                                Toast.makeText(activity, "Entry deleted", Toast.LENGTH_SHORT).show();
                                items.remove(selectedItem);
                                originalItems.remove(selectedItem);
                                remove(selectedItem);
                                notifyDataSetChanged();
                            }
                        });
                        alertDialogBuilder.setNegativeButton(activity.getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
            }
            // Both images start hidden; only the branch for the entry's type makes one visible.
            holder.avatarImage.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);
            if (entry.getType().equals("Location")) {
                if (entry.attributes.get("category") != null) {
                    // A Location without a category keeps label empty, so its row text is blank.
                    label = "<b>"+entry.title+"</b> <br/><i>"+entry.attributes.get("category")+" </i>";
                }
            } else if (entry.getType().equals("Spell") || entry.getType().equals("Power") ) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());

                // Spell and power labels, first match wins. With short_description, level and
                // reference, the title and reference go on line one and the level plus description
                // on line two. With only level and reference, the second line shows level and
                // school. With description and reference it shows the description, and otherwise
                // just the bold title.
                if (entry.attributes.get("short_description") != null && entry.attributes.get("level") != null && entry.attributes.get("reference") != null) {
                    label = "<b>" + entry.title + "</b> ["+entry.attributes.get("reference")+"]<br/>["+entry.attributes.get("level")+"] <i>"+entry.attributes.get("short_description")+"</i>";
                } else if (entry.attributes.get("level") != null && entry.attributes.get("reference") != null) {
                    label = "<b>" + entry.title + "</b> ["+entry.attributes.get("reference")+"]<br/><i>"+entry.attributes.get("level")+" ["+entry.attributes.get("school")+"]</i>";
                } else if (entry.attributes.get("short_description") != null && entry.attributes.get("reference") != null){
                    label = "<b>"+entry.title+"</b> ["+entry.attributes.get("reference")+"]<br/><i>"+entry.attributes.get("short_description")+"</i>";
                } else {
                    label = "<b>"+entry.title+"</b>";
                }
            } else if (entry.getType().equals("Monster")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());

                // Monster rows show type and challenge rating when both exist, else only the
                // rating, else only the title; type "Dragon" and rating "10" give the second line
                // "Dragon CR: 10".
                if (entry.attributes.get("type") != null && entry.attributes.get("challenge_rating") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>" + entry.attributes.get("type") +" CR: " +entry.attributes.get("challenge_rating")+ "</i>";
                } else if (entry.attributes.get("challenge_rating") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>CR: " + entry.attributes.get("challenge_rating")+"</i>";
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else if (entry.getType().equals("Class")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                if (entry.attributes.get("type") != null) {
                    label = "<b>" + entry.title + "</b><br/>" + entry.attributes.get("type") + "</i>";
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else if (entry.getType().equals("Item")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                // Items put the category before the bold title, "Wand: <b>Name</b>", when one
                // exists.
                if (entry.attributes.get("category") != null) {
                    label = entry.attributes.get("category")+": <b>"+entry.title+"</b>";
                } else {
                    label = "<b>"+entry.title+"</b>";
                }
            } else if (entry.getType().equals("Feat")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                if (entry.attributes.get("type") != null && entry.attributes.get("reference") != null) {
                    label = "<b>" + entry.title + "</b><br/>" + entry.attributes.get("type");
                    label += " ["+entry.attributes.get("reference")+"]";
                } else if (entry.attributes.get("type") != null){
                    label = "<b>" + entry.title + "</b> <br/>" + entry.attributes.get("type");
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else if (entry.getType().equals("Skill")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                if (entry.attributes.get("key_ability") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>"+activity.getString(R.string.keyability)+" " + entry.attributes.get("key_ability") + "</i>";
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else if (entry.getType().equals("Deity")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                if (entry.attributes.get("alignment") != null) {
                    label = "<b>" + entry.title + "</b><br/>" + entry.attributes.get("type") + ", <i>"+entry.attributes.get("alignment") + "</i>";
                } else {
                    label = "<b>" + entry.title + "</b><br/>"+entry.attributes.get("type");
                }
            } else if (entry.getType().equals("Goods") || entry.getType().equals("Equipment")) {
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setImageResource(entry.getIconResId());
                // Cost is shown only together with family; family alone gives a single italic
                // line.
                if (entry.attributes.get("cost") != null && entry.attributes.get("family") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>" + entry.attributes.get("family") +"<br/>"+ activity.getString(R.string.cost) + ": " + entry.attributes.get("cost") +"</i>";
                } else if (entry.attributes.get("family") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>" + entry.attributes.get("family") + "</i>";
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else if (entry.getType().equals("Character")) {
                // Avatar lookup goes through up to three sources: an asset under characters/ named
                // by the avatar attribute, then the same value as a filesystem path through
                // loadBitmap, then the bundled no_person.png. If even that fails, the image is set
                // INVISIBLE, which keeps its space in the row.
                try {
                    InputStream ims = activity.getAssets().open("characters/"+entry.attributes.get("avatar"));
                    Bitmap bm = BitmapFactory.decodeStream(ims);
                    ims.close();
                    // The asset image is cropped to its left half, so a 200 by 100 bitmap becomes
                    // 100 by 100 starting at x 0. A failed decode returns null, which makes this
                    // line throw and sends control to the file fallback.
                    Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth()/2, bm.getHeight());

                    holder.avatarImage.setImageBitmap(newBitmap);
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch(Exception ex) {
                    try {
                        // loadBitmap returns null instead of throwing when the file is missing, so
                        // a null bitmap goes on to the placeholder.
                        Bitmap bitmap = loadBitmap(entry.attributes.get("avatar"));
                        if (bitmap == null) throw new FileNotFoundException(entry.attributes.get("avatar"));
                        holder.avatarImage.setImageBitmap(bitmap);
                        holder.avatarImage.setVisibility(View.VISIBLE);
                    } catch (Exception ex2) {
                        try {
                            // Placeholder used when neither the asset nor the file path gives a
                            // bitmap.
                            InputStream ims = activity.getAssets().open("characters/no_person.png");
                            Drawable d = Drawable.createFromStream(ims, null);
                            ims.close();
                            holder.avatarImage.setImageDrawable(d);
                            holder.avatarImage.setVisibility(View.VISIBLE);
                        } catch(IOException ex3) {
                            ex3.printStackTrace();
                            holder.avatarImage.setVisibility(View.INVISIBLE);
                        }
                        ex2.printStackTrace();
                    }
                    ex.printStackTrace();
                }

                // Characters show race in italics under the name when it is known.
                if (entry.attributes.get("race") != null) {
                    label = "<b>" + entry.title + "</b><br/><i>" + entry.attributes.get("race") + "</i>";
                } else {
                    label = "<b>" + entry.title + "</b>";
                }
            } else {
                label = "<b>" + entry.title + "</b>";
            }
            // Html.fromHtml turns the bold and italic tags into spans the TextView can display.
            SpannableString sentence = new SpannableString(Html.fromHtml(label));
            holder.nameView.setText(sentence);
            // The checkbox tag is the position the listener reads when the box is toggled.
            holder.bookmarkCheckBox.setTag(position);
            if (entry.getType().equals("Character") || entry.getType().equals("Rule")) {
                holder.bookmarkCheckBox.setVisibility(View.GONE);
            }
            else {

                // Bookmarks load only when this row's type differs from the last one loaded: a
                // list of only Spells reads BookmarkStore once, while mixed types reload at each
                // switch. The value under the type plus "lijst" is split on commas, and an empty
                // stored string splits into one empty piece that the loop drops, leaving an empty
                // list.
                if (!entry.getType().equals(lastCategory)) {
                    //Laden
                    favoriteKeysArray = BookmarkStore.loadValue(activity, entry.getType() + "lijst", "").split(",");
                    favoriteKeys = new ArrayList<String>();
                    for (int i = 0; i < favoriteKeysArray.length; i++) {
                        if (!favoriteKeysArray[i].equals("")) {
                            favoriteKeys.add(favoriteKeysArray[i]);
                        }
                    }
                }
                lastCategory = entry.getType();
                // Bookmarks are matched on entry.name, not on the displayed title.
                if (favoriteKeys.contains(entry.name)) {
                    holder.bookmarkCheckBox.setChecked(true);
                } else {
                    holder.bookmarkCheckBox.setChecked(false);
                }

                // Attached after setChecked so that setting the initial state does not trigger a
                // save.
                holder.bookmarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int pos = Integer.valueOf(buttonView.getTag().toString());
                        selectedItem = items.get(pos);
                        Log.v("star","item:"+selectedItem.title);
                        String category = selectedItem.getType();
                        Log.v("star",category);
                        // Reloads the cache when the toggled row's type is not the one loaded
                        // last, since favoriteKeys holds names for one type only.
                        if (!category.equals(lastCategory)) {
                            favoriteKeysArray = BookmarkStore.loadValue(activity, category + "lijst", "").split(",");
                            favoriteKeys = new ArrayList<String>();
                            for (int i = 0; i < favoriteKeysArray.length; i++) {
                                if (!favoriteKeysArray[i].equals("")) {
                                    favoriteKeys.add(favoriteKeysArray[i]);
                                }
                            }
                            lastCategory = category;
                        }
                        // The list is saved only when membership actually changes, so checking a
                        // name already bookmarked, or unchecking one that is absent, writes
                        // nothing.
                        boolean bookmarksChanged = false;
                        if (isChecked) {
                            //Toevoegen
                            if (!favoriteKeys.contains(selectedItem.name)) {
                                favoriteKeys.add(selectedItem.name);
                                bookmarksChanged = true;
                            }
                        } else {
                            //Verwijderen
                            if (favoriteKeys.contains(selectedItem.name)) {
                                favoriteKeys.remove(selectedItem.name);
                                bookmarksChanged = true;
                            }
                        }
                        if (bookmarksChanged) {
                            // Rejoins the names with commas and no trailing comma: "Fireball" and
                            // "Haste" plus a new "Sleep" save "Fireball,Haste,Sleep", and an
                            // emptied list saves an empty string.
                            favoriteCsv = "";
                            for (int i = 0; i < favoriteKeys.size(); i++) {
                                if (i == 0) {
                                    favoriteCsv = favoriteKeys.get(i);
                                } else {
                                    favoriteCsv += "," + favoriteKeys.get(i);
                                }
                            }
                            BookmarkStore.saveValue(activity, category + "lijst", favoriteCsv);
                        }
                    }
                });
            }
        }
        convertView.setTag(holder);

        return convertView;
    }

}
