/*
 * Drives the app's start screen: it prepares the local reference database, links the menu buttons
 * to search and list screens, and checks in-app purchases to unlock extra features. At startup it
 * ensures the database exists and binds to the Play Store billing service. Once that service
 * connects, a worker thread restores owned purchases into BookmarkStore flags and posts unlock
 * changes back to the UI thread. Most list buttons follow one pattern: load entries through a
 * fresh DndDatabase, then open ItemListActivity. One-time asset imports and database upgrades run
 * on worker threads, gated by integer flags in BookmarkStore. A data URI on the launch intent is
 * imported in one of two ways: a dndcr link is downloaded by UrlImportTask and then confirmed
 * through an overwrite prompt, and any other URI is read through the content resolver once storage
 * permission is granted.
 */
package com.jalridor.apps.ddcompletereference;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.DndDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's state is shared between the UI thread and the worker threads it starts, mainly
 * through the billingService, importedText and pendingDataUri fields.
 */
public class StartschermActivity extends AppCompatActivity
{

    /**
     * Visible only after onCharacterUnlocked runs, either from the cached characterunlock flag, a
     * purchase restore or a completed purchase.
     */
    private Button charactersButton;
    /**
     * Stays null until onServiceConnected assigns it, and is set back to null by
     * onServiceDisconnected; onDestroy unbinds only while it is non-null.
     */
    IInAppBillingService billingService;
    /**
     * Hidden by onPremiumUnlocked, so it is only shown while premium is not unlocked.
     */
    Button upgradeButton;
    /**
     * Enabled and recoloured white by onPremiumUnlocked.
     */
    Button dmToolsButton;
    /**
     * Starts the character-manager purchase and is hidden once that feature is unlocked.
     */
    private Button upgrade2Button;
    /**
     * Holds the billing callbacks passed to bindService in onCreate; onDestroy passes the same
     * object to unbindService.
     */
    ServiceConnection billingConnection;
    /**
     * Product id that is queried, purchased and matched against owned items for the premium
     * unlock.
     */
    private final String premiumSku = "premium";
    /**
     * Product id for the character-manager unlock; restorePurchases matches against it with
     * equals.
     */
    private final String characterSku = "unlockcharactermanager";
    /**
     * Null at first; loadFromUrl sets it to an empty string once the stream opens and then to the
     * full download, and importData resets it to empty after a successful import.
     * showOverwriteDialog prompts only while it is non-empty.
     */
    private String importedText;
    /**
     * Read from the isSwipeEnabled int in onCreate (the default 1 means true), mirrored into the
     * menu check mark and saved again when toggled.
     */
    private boolean swipeEnabled = true;
    /**
     * Reassigned by each button handler to a fresh instance, which is closed after startActivity;
     * onCreate's instance is also the one later passed to upgradeDatabase when no import branch
     * runs.
     */
    private DndDatabase database = null;
    /**
     * Created by onCreateDialog for id 0; UrlImportTask writes download percentages into it.
     */
    private ProgressDialog progressDialog;
    /**
     * Banner built in onCreate and hidden with GONE by onPremiumUnlocked.
     */
    private AdView adView;



    /**
     * Imports downloaded text on a worker thread while a modal progress dialog is shown. Failures
     * inside importData are reported separately from failures elsewhere, such as creating the
     * database, and every outcome dismisses the dialog on the UI thread.
     */
    private void importData(final boolean overwrite, final String text)
    {
        // Must be created on the UI thread; the callers are the overwrite prompt's button
        // handlers, which run there.
        final ProgressDialog dialog = ProgressDialog.show( this, "", "Importing data..." );
        new Thread()
        {
            public void run()
            {
                try {
                    // Uses a local instance rather than the activity field, so the worker does not
                    // share a connection with button handlers running on the UI thread.
                    DndDatabase database = new DndDatabase( StartschermActivity.this );
                    try
                    {
                        // With overwrite true, entries with the same id are replaced; with false,
                        // new entries are created, matching the choice offered in
                        // showOverwriteDialog.
                        database.importData(text, overwrite);
                    }
                    catch(final Exception e)
                    {
                        // Toasts and dialog calls are posted to the UI thread because this code
                        // runs on the worker thread.
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Failed to import data." + e.getMessage(), Toast.LENGTH_LONG )
                                        .show();
                                e.printStackTrace();
                            }
                        } );
                        // The close runs after the error is posted, and the return skips the
                        // success path so no success toast appears.
                        database.close();
                        return;
                    }
                    // Clearing the text keeps a later showOverwriteDialog call from offering to
                    // import the same content again.
                    importedText = "";
                    database.close();
                    StartschermActivity.this.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(), "Content imported!", Toast.LENGTH_LONG ).show();
                        }
                    } );
                } catch (final Exception e) {
                    e.printStackTrace();
                    StartschermActivity.this.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(),
                                    "Failed to import data! " + e.getMessage(),
                                    Toast.LENGTH_LONG ).show();
                        }
                    } );
                }
            }
        }.start();
    }



    /**
     * Asks the billing service (API version 3, type "inapp") for details of the premium product
     * and logs each productId it returns. Nothing is stored and no UI changes, so this only serves
     * as a logged check that the connection works.
     */
    private void queryPurchasedItems()
            throws RemoteException, JSONException
    {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(premiumSku);
        Bundle queryParams = new Bundle();
        queryParams.putStringArrayList("ITEM_ID_LIST", skuList);
        // This is a blocking remote call, which is why it is made only from the worker thread
        // started in onServiceConnected.
        Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp",
                queryParams);
        int response = skuDetails.getInt("RESPONSE_CODE");

        // A response code of 0 means success; any other code is ignored silently.
        if (response == 0)
        {
            ArrayList<String> json = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String thisResponse : json)
            {
                // Each entry in DETAILS_LIST is a JSON string; a malformed entry throws
                // JSONException, which the caller logs.
                JSONObject object = new JSONObject(thisResponse);
                String id = object.getString("productId");
                Log.v("purchase", id);
            }
        }
    }

    /**
     * Rebuilds the premium and character unlock flags from the purchases the store reports for
     * this package. Each owned product found sets its flag to "true" and posts the matching UI
     * update. The premium flag is reset to "false" when premium is absent or the query fails. The
     * character flag is reset to "false" unless the character product was found. For example, if
     * the owned list is just the premium product, Premium ends as "true" and characterunlock as
     * "false".
     */
    private void restorePurchases()
            throws RemoteException
    {
        // A null continuation token asks for the first page of owned items only.
        Bundle ownedItems = this.billingService.getPurchases(3, getPackageName(), "inapp", null);
        int response = ownedItems.getInt("RESPONSE_CODE");

        if (response == 0)
        {
            // INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST are parallel lists, so index i
            // names the same purchase in both; the loop counts the data list and reads the product
            // id from the item list.
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            boolean foundPremium = false;
            boolean foundUnlock =  false;
            for (int i = 0; i < purchaseDataList.size(); i++)
            {
                String sku = ownedSkus.get(i);
                if (sku.equals(premiumSku))
                {
                    BookmarkStore.putString(this,"Premium", "true");
                    foundPremium = true;
                    // Posted to the UI thread because this method runs on the billing worker
                    // thread and the unlock method changes views.
                    this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            onPremiumUnlocked();
                        }
                    });
                }
                else if (sku.equals(characterSku))
                {
                    BookmarkStore.putString(this,"characterunlock", "true");
                    foundUnlock = true;
                    this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            onCharacterUnlocked();
                        }
                    });
                }
            }
            // Premium is only cleared when the loop did not find it, so an earlier "true" written
            // inside the loop is kept.
            if(!foundPremium) BookmarkStore.putString(this,"Premium", "false");
            // Returning here skips the final reset, leaving the characterunlock flag written
            // inside the loop as "true".
            if(foundUnlock) return;
        }
        else
        {
            // A failed query also falls through to the reset below, so both flags end as "false".
            BookmarkStore.putString(this,"Premium", "false");
        }
        BookmarkStore.putString(this,"characterunlock", "false");
    }

    /**
     * Starts the Play Store purchase flow for the character unlock. Request code 1002 routes the
     * result to the branch of onActivityResult that calls onCharacterUnlocked. The last argument
     * to getBuyIntent is a fixed developer payload string.
     */
    private void launchCharacterPurchase()
        throws IntentSender.SendIntentException, RemoteException
    {
        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), characterSku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The three zeros are the fill-in flag mask, flag values and extra flags, so the launch
        // adds no intent flags.
        startIntentSenderForResult(pendingIntent.getIntentSender(), 1002, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
    }

    /**
     * Same flow as launchCharacterPurchase, but for the premium product; request code 1001 selects
     * the premium branch of onActivityResult.
     */
    private void launchPremiumPurchase()
            throws IntentSender.SendIntentException, RemoteException
    {
        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), premiumSku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
    }

    /**
     * Applies the premium state to the screen: removes the banner ad, enables and recolours the DM
     * tools button, and hides the upgrade button. It also stores Premium "true", so purchases
     * confirmed through onActivityResult are remembered across launches. It touches views, so
     * callers run it on the UI thread.
     */
    private void onPremiumUnlocked()
    {
        adView.setVisibility(View.GONE);
        dmToolsButton.setEnabled(true);
        upgradeButton.setVisibility(View.GONE);
        dmToolsButton.setTextColor(Color.WHITE);
        BookmarkStore.putString(this, "Premium", "true");
    }

    /**
     * Shows the characters button and hides the character upgrade button and the beta label. The
     * characterunlock flag that restores this state at the next startup is written by
     * restorePurchases, not here.
     */
    private void onCharacterUnlocked()
    {
        charactersButton.setVisibility(View.VISIBLE);
        upgrade2Button.setVisibility(View.GONE);
        TextView beta = (TextView) findViewById(R.id.textviewBETA);
        beta.setVisibility(View.GONE);
    }

    /**
     * Set in onCreate from the launch intent's data and set to null when the URI is a dndcr link
     * handled by UrlImportTask. It is read by importDataFromUri, either directly or after storage
     * permission is granted.
     */
    private Uri pendingDataUri;





    /**
     * Reads the whole document behind pendingDataUri through the content resolver on a worker
     * thread and passes it to importDataWithDefaults, showing a progress dialog meanwhile. The
     * field is copied into a final local first so the worker keeps the URI that was current when
     * the import started.
     */
    private void importDataFromUri()
    {
        // Clears the launch intent's data, so later reads of getIntent().getData() in this
        // activity no longer return this URI.
        getIntent().setData(null);
        final ProgressDialog dialog = ProgressDialog.show( this, "", "Importing data..." );
        final Uri uri = pendingDataUri;
        new Thread()
        {
            public void run() {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    if (inputStream == null) return;
                    StringBuilder textBuilder = new StringBuilder();
                    // Decodes the bytes as UTF-8 and reads in 8192-character buffered chunks.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                    if (inputStream != null) {
                        String read = reader.readLine();
                        while (read != null) {
                            // A newline is appended after every line, so line breaks survive. For
                            // example, a file containing "a", a line break and "b" becomes
                            // "a\nb\n". The asset imports in onCreate, by contrast, join lines
                            // with no separator.
                            textBuilder.append(read + "\n");
                            read = reader.readLine();
                        }
                    }
                    inputStream.close();
                    DndDatabase database = new DndDatabase( StartschermActivity.this );
                    // The database is opened only after the whole file has been read, and it is
                    // closed before success is reported.
                    database.importDataWithDefaults(textBuilder.toString() );
                    database.close();
                    StartschermActivity.this.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(), "Successfully imported data.", Toast.LENGTH_LONG ).show();
                        }
                    } );
                } catch (final Exception e) {
                    e.printStackTrace();
                    StartschermActivity.this.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialog.dismiss();
                            Toast.makeText( getApplicationContext(), "Failed to import data! " + e.getMessage(),
                                    Toast.LENGTH_LONG ).show();
                        }
                    } );
                }
            }
        }.start();
    }




    /**
     * Handles results from the two purchase flows. Code 1001 unlocks premium and code 1002 unlocks
     * the character manager, and only when resultCode is -1 (Activity.RESULT_OK). The purchase
     * JSON is parsed only to log its productId, but a JSONException skips the unlock call because
     * that call follows the parse.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001)
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == -1)
            {
                try
                {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    Log.v("purchase", "Bought:" + sku);
                    // onActivityResult already runs on the UI thread, so this posted runnable runs
                    // there as well.
                    this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                           onPremiumUnlocked();
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                }
            }
        }
        // This is a separate if rather than an else, but the two request codes are distinct, so at
        // most one branch runs.
        if (requestCode == 1002)
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == -1)
            {
                try
                {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    Log.v("purchase", "Bought:" + sku);
                    this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            onCharacterUnlocked();
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets up the whole screen. The order matters: the layout is inflated before any
        // findViewById, the database exists before any import or upgrade, and every button field
        // is assigned before the cached unlock flags call the unlock methods that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startscherm);

        // Initialises the Mobile Ads SDK with the app id before the banner below requests an ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        database = new DndDatabase( this );

        try {
            // Makes sure the database exists before any import or upgrade below; an IOException is
            // only logged, and startup continues.
            database.ensureDatabase(this);
            database.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Binding intents must name the target package explicitly on newer Android versions, so
        // the Play Store package is set here.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // These callbacks arrive on the main thread, so the blocking billing calls are moved onto
        // a new thread.
        this.billingConnection = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Log.v("purchase", "Connected!");
                billingService = IInAppBillingService.Stub.asInterface(service);
                new Thread(null, new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Runs the detail query before the restore; if the query throws, the
                            // restore is skipped and the exception is logged by the matching
                            // catch.
                            queryPurchasedItems();
                            restorePurchases();
                        }
                        catch (RemoteException e)
                        {
                            Log.v("purchase", "RemoteException error in purchase");
                            e.printStackTrace();
                        }
                        catch (JSONException e)
                        {
                            Log.v("purchase", "JSONException error in purchase");
                            e.printStackTrace();
                        } catch (Exception e)
                        {
                            Log.v("purchase", "general error in purchase");
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            public void onServiceDisconnected(ComponentName name)
            {
                // Clearing the field makes onDestroy skip unbindService after the service has
                // dropped.
                billingService = null;
            }
        };
        // BIND_AUTO_CREATE starts the billing service if needed; onServiceConnected fires later,
        // asynchronously.
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);



        // The banner is created in code and appended to the end of the layout's linearlayout;
        // SMART_BANNER sizes it to the screen width.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout);
        layout.addView(adView);
        // Devices registered as test devices receive test ads from this request instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("A7FA4F81BCCE74F8E07B8DF5AC382CF7")
                .build();
        adView.loadAd(adRequest);
        // The action bar setup is wrapped in a catch, so a null action bar or a failing call only
        // logs and does not stop startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ActionBar bar = this.getSupportActionBar();
                bar.setTitle(this.getString(R.string.app_name));
                bar.setSubtitle("for 3.5");
                bar.setDisplayShowTitleEnabled(true);
                bar.setDisplayShowHomeEnabled(true);
                bar.setIcon(R.mipmap.ic_launcher);
                bar.setDisplayUseLogoEnabled(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        final Button spellbutton = (Button) findViewById(R.id.btnSpells);
        spellbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchSpellSchermActivity.class);
                startActivity(intent);

            }
        });

        final Button monsterbutton = (Button) findViewById(R.id.btnMonsters);
        monsterbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchMonsterSchermActivity.class);
                startActivity(intent);

            }
        });

        final Button featbutton = (Button) findViewById(R.id.btnFeats);
        featbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchFeatSchermActivity.class);
                startActivity(intent);

            }
        });

        final Button classesbutton = (Button) findViewById(R.id.BtnClasses);
        classesbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchClassSchermActivity.class);
                startActivity(intent);

            }
        });

        final Button itemsbutton = (Button) findViewById(R.id.btnItems);
        itemsbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchItemSchermActivity.class);
                startActivity(intent);

            }
        });

        // Domains, skills, search, characters, rules and bookmarks all load entries through a
        // fresh DndDatabase and then open the shared ItemListActivity. The database is closed
        // right after startActivity, which only queues the launch.
        final Button domainbutton = (Button) findViewById(R.id.btnDomains);
        domainbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                database = new DndDatabase( StartschermActivity.this );
                database.loadDomains();
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, ItemListActivity.class);
                startActivity(intent);
                database.close();
            }
        });

        final Button godsbutton = (Button) findViewById(R.id.btnDeities);
        godsbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, SearchDeitySchermActivity.class);
                startActivity(intent);
            }
        });

        final Button skillsbutton = (Button) findViewById(R.id.btnSkills);
        skillsbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                database = new DndDatabase( StartschermActivity.this );
                database.loadSkills();
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, ItemListActivity.class);
                startActivity(intent);
                database.close();
            }
        });

        final EditText overallSearch = (EditText) findViewById(R.id.overallSearch);
        // Only the keyboard's search action is handled. It returns true even when the query is
        // rejected, so the action is consumed either way; all other actions return false.
        overallSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Queries shorter than three characters are refused with a toast. For example,
                    // "ab" is rejected and "abc" runs searchAll.
                    if (v.getText().toString().length() >= 3) {
                        database = new DndDatabase(StartschermActivity.this);
                        database.searchAll(overallSearch.getText().toString());
                        Intent intent = new Intent();
                        intent.setClass(StartschermActivity.this, ItemListActivity.class);
                        startActivity(intent);
                        database.close();
                    }
                    else
                    {
                        Toast.makeText(StartschermActivity.this,"Your search string should be at least 3 characters!",Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });


        // Applies the same three-character minimum as the keyboard search action, reading the text
        // from the same field.
        final Button searchEverythingbutton = (Button) findViewById(R.id.btnSearchEverything);
        searchEverythingbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calling onCreate() of the another Activity
                EditText searchfield = (EditText) findViewById(R.id.overallSearch);
                String searchstring = searchfield.getText().toString();
                if (searchstring.length() >= 3) {
                    database = new DndDatabase( StartschermActivity.this );
                    database.searchAll(searchstring);
                    Intent intent = new Intent();
                    intent.setClass(StartschermActivity.this, ItemListActivity.class);
                    startActivity(intent);
                    database.close();
                }
                else
                {
                    Toast.makeText(StartschermActivity.this,"Your search string should be at least 3 characters!",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starts the character purchase; remote and intent-sender failures are only logged, and
        // the screen stays unchanged.
        upgrade2Button = (Button) findViewById(R.id.btnUpgrade2);
        upgrade2Button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    launchCharacterPurchase();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Starts the premium purchase, with the same exception handling as the character button.
        upgradeButton = (Button) findViewById(R.id.btnUpgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    launchPremiumPurchase();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                }
            }
        });

        dmToolsButton = (Button) this.findViewById(R.id.btnDMtools);
        dmToolsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // calling onCreate() of the another Activity
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, DMschermActivity.class);
                startActivity(intent);
            }
        });

        // Runs upgradeDatabase(0) before loadCharacters and passes addbtn 1 to the list screen,
        // while the rules button passes 2, so the list screen can tell the two sources apart.
        charactersButton = (Button) this.findViewById(R.id.btnCharacters);
        charactersButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                database = new DndDatabase( StartschermActivity.this );
                database.upgradeDatabase(0);
                database.loadCharacters();
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("addbtn", 1);
                intent.putExtras(extras);
                intent.setClass(StartschermActivity.this, ItemListActivity.class);
                startActivity(intent);
                database.close();
            }
        });



        final Button rulesbutton = (Button) findViewById(R.id.btnRules);
        rulesbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                database = new DndDatabase( StartschermActivity.this );
                database.loadRules();
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("addbtn", 2);
                intent.putExtras(extras);
                intent.setClass(StartschermActivity.this, ItemListActivity.class);
                startActivity(intent);
                database.close();
            }
        });

        // Opens the forum page in whatever app handles ACTION_VIEW for web links.
        Button forumbutton = (Button) findViewById(R.id.btnForum);
        forumbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://dndref.example/DD35/"));
                StartschermActivity.this.startActivity(browserIntent);
            }
        });

        Button creatorbutton = (Button) findViewById(R.id.btnCreator);
        creatorbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://dndref.example/DDcreator/"));
                StartschermActivity.this.startActivity(browserIntent);
            }
        });


        // Builds one combined bookmark list. For each of the 14 entry types, it reads that type's
        // saved ids from BookmarkStore (default empty) and loads those rows into the results.
        // clearResults runs once, before the loop, so each loadByIds call adds to the same list.
        Button bookmarkbutton = (Button) findViewById(R.id.btnBookmarks);
        bookmarkbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                database = new DndDatabase( StartschermActivity.this );
                // The table names are indexed in parallel with types and lists, so this array must
                // have at least 14 entries in the same order.
                String[] tables = database.getTableNamesWithEquipment();
                String[] types =  {"Item", "Spell", "Domain","Equipment","Feat", "Race",  "Power", "Class","Skill", "Monster","Deity","Goods", "Location", "HouseRule"   };
                String[] lists =  {"Itemlijst", "Spelllijst", "Domainlijst","Equipmentlijst","Featlijst", "Racelijst",  "Powerlijst", "Classlijst","Skilllijst", "Monsterlijst","Deitylijst","Goodslijst", "Locationlijst", "HouseRulelijst" };
                database.clearResults();
                for(int i = 0; i< lists.length; i++)
                {
                    String savedBookmarks = BookmarkStore.getString(StartschermActivity.this, lists[i], "");
                    // Goods bookmarks are looked up in the Equipment table instead of tables[i].
                    if(types[i].equals("Goods"))
                    {
                        database.loadByIds(savedBookmarks, "Equipment", types[i], true);
                    }
                    else
                    {
                        database.loadByIds(savedBookmarks, tables[i], types[i], true);
                    }
                }
                Intent intent = new Intent();
                intent.setClass(StartschermActivity.this, ItemListActivity.class);
                startActivity(intent);
                database.close();
            }
        });


        // Restores the unlock state saved by earlier runs, so the screen is already unlocked
        // before the billing service answers.
        String ispremium = BookmarkStore.getString(this, "Premium", "false");
        if(ispremium.equals("true"))
        {
            onPremiumUnlocked();
        }

        ispremium = BookmarkStore.getString(this, "characterunlock", "false");
        if(ispremium.equals("true"))
        {
            onCharacterUnlocked();
        }

        swipeEnabled = BookmarkStore.getInt(this, "isSwipeEnabled", 1)==1;


        // The auto-translate checkbox is shown only when the lang resource is "it", "el" or "pt";
        // its state is stored as Autotranslate 0 or 1.
        if( getString(R.string.lang).equals("it") || getString(R.string.lang).equals("el") || getString(R.string.lang).equals("pt"))
        {

            CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxAutoTranslate);
            checkBox .setVisibility(View.VISIBLE);
            if(BookmarkStore.getInt(this, "Autotranslate", 0)==1) {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }
            checkBox .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BookmarkStore.putInt(StartschermActivity.this, "Autotranslate", isChecked ? 1 : 0);

                }
            });
        }

        // Italian Language Pack
        if(getString(R.string.lang).equals("it") && BookmarkStore.getInt(StartschermActivity.this, "LoadIT", 0) !=2) {
            // The LoadIT flag is set to 2 before the worker starts, so this branch runs at most
            // once per stored state, whatever the import's outcome.
            BookmarkStore.putInt(StartschermActivity.this, "LoadIT", 2);
            final ProgressDialog dialog = ProgressDialog.show( this, "", "Loading translation..." );
            new Thread()
            {
                public void run()
                {
                    try {
                        // The assets are read and imported in sequence on one worker, and both
                        // imports use overwrite true.
                        InputStream inputStream = getAssets().open("italianspells.dd35");
                        if (inputStream == null) return;
                        StringBuilder textBuilder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                        if (inputStream != null) {
                            String read = reader.readLine();
                            while (read != null) {
                                // Lines are joined with no separator, so line breaks in the asset
                                // do not reach importData.
                                textBuilder.append(read);
                                read = reader.readLine();
                            }
                        }
                        inputStream.close();
                        DndDatabase database = new DndDatabase( StartschermActivity.this );
                        database.importData(textBuilder.toString(), true);

                        inputStream = getAssets().open("italiandomains.dd35");
                        if (inputStream == null) return;
                        StringBuilder textBuilder2 = new StringBuilder();
                        BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                        if (inputStream != null) {
                            String read2 = reader2.readLine();
                            while (read2 != null) {
                                textBuilder2.append(read2);
                                read2 = reader2.readLine();
                            }
                        }
                        inputStream.close();
                        database.importData(textBuilder2.toString(), true);

                        database.close();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Successfully imported translation.", Toast.LENGTH_LONG ).show();
                            }
                        } );
                    } catch (final Exception e) {
                        e.printStackTrace();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Failed to import translation! " + e.getMessage(),
                                        Toast.LENGTH_LONG ).show();
                            }
                        } );
                    }
                }
            }.start();
        }

        // Runs the full deity import while LoadDeity is not 2. Setting LoadUpdate1 to 1 here also
        // stops the update branch below from re-importing deities2, which this branch already
        // imports.
        if (BookmarkStore.getInt(this, "LoadDeity", 0) != 2)
        {
            BookmarkStore.putInt(this, "LoadDeity", 2);
            BookmarkStore.putInt(this, "LoadUpdate1", 1);
            final ProgressDialog dialog = ProgressDialog.show( this, "", "Importing the gods..." );
            Thread thread = new Thread()
            {
                public void run()
                {
                    try {
                        InputStream inputStream = getAssets().open("deities.dd35");
                        if (inputStream == null) return;
                        StringBuilder textBuilder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                        if (inputStream != null) {
                            String read = reader.readLine();
                            while (read != null) {
                                textBuilder.append(read);
                                read = reader.readLine();
                            }
                        }
                        inputStream.close();
                        DndDatabase database = new DndDatabase( StartschermActivity.this );
                        // The schema steps run before the first importJson: player tables, deity
                        // table, currency columns, then upgradeDatabase(0).
                        database.createPlayerTables();
                        database.createDeityTable();
                        database.addCurrencyColumns();
                        database.upgradeDatabase(0);
                        database.importJson(textBuilder.toString(), true);

                        // The second asset is imported through the same open database before it is
                        // closed.
                        inputStream = getAssets().open("deities2.dd35");
                        if (inputStream == null) return;
                        StringBuilder textBuilder2 = new StringBuilder();
                        BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                        if (inputStream != null) {
                            String read2 = reader2.readLine();
                            while (read2 != null) {
                                textBuilder2.append(read2);
                                read2 = reader2.readLine();
                            }
                        }
                        inputStream.close();

                        database.importJson(textBuilder2.toString(), true);

                        database.close();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Successfully imported deities.", Toast.LENGTH_LONG ).show();
                            }
                        } );
                    } catch (final Exception e) {
                        e.printStackTrace();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Failed to import the gods! " + e.getMessage(),
                                        Toast.LENGTH_LONG ).show();
                            }
                        } );
                    }
                }
            };
            thread.start();
        }
        else if(BookmarkStore.getInt(this, "LoadUpdate1", 0) != 1)
        {
            BookmarkStore.putInt(this, "LoadUpdate1", 1);
            final ProgressDialog dialog = ProgressDialog.show( this, "", "Applying update 1..." );
            Thread thread = new Thread()
            {
                public void run()
                {
                    try {
                        InputStream inputStream = getAssets().open("deities2.dd35");
                        if (inputStream == null) return;
                        StringBuilder textBuilder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8192);
                        if (inputStream != null) {
                            String read = reader.readLine();
                            while (read != null) {
                                textBuilder.append(read);
                                read = reader.readLine();
                            }
                        }
                        inputStream.close();
                        DndDatabase database = new DndDatabase( StartschermActivity.this );
                        database.upgradeDatabase(0);

                        database.importJson(textBuilder.toString(), true);
                        database.close();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Successfully imported update 1.", Toast.LENGTH_LONG ).show();
                            }
                        } );
                    } catch (final Exception e) {
                        e.printStackTrace();
                        StartschermActivity.this.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();
                                Toast.makeText( getApplicationContext(), "Failed to import update 1! " + e.getMessage(),
                                        Toast.LENGTH_LONG ).show();
                            }
                        } );
                    }
                }
            };
            thread.start();
        }
        else
        {
            // When no import branch runs, the database is upgraded starting from the stored
            // version, which defaults to 0.
            int dbver = BookmarkStore.getInt(this, "DBversion",0);
            database.upgradeDatabase(dbver);
        }
        // The version is written as 9 after every branch. For example, a first launch runs the
        // deity import (which calls upgradeDatabase(0)), and later launches reach the else branch
        // and call upgradeDatabase(9).
        BookmarkStore.putInt(this,"DBversion",9);

        //import dialog
        pendingDataUri = getIntent().getData();
        try {
            String url = getIntent().getData().toString();
            Log.d("url", url);
            if(url.startsWith("dndcr"))
            {
                url = url.replace("dndcr://","");
                Log.d("url", url);
                new UrlImportTask().execute(new String[]{url});
                // Nulling the field keeps the content-resolver import below from also running for
                // this link.
                pendingDataUri = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(pendingDataUri != null)
        {
            // Reading the document requires READ_EXTERNAL_STORAGE. Request code 1 matches the case
            // in onRequestPermissionsResult, which starts the import once permission is granted.
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean hasPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if(!hasPermission)
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
            else {
                importDataFromUri();
            }

        }
    }



    public final int uiMode = 1;

    /**
     * Creates the managed download progress dialog for id 0, which UrlImportTask opens with
     * showDialog(0) and closes with dismissDialog(0). Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                // Style 1 is the horizontal bar, and a maximum of 100 matches the percentage
                // values published by loadFromUrl.
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(1);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
        }
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The swipe menu item's check mark starts from the value loaded in onCreate.
        MenuItem swipeNavigation = menu.findItem( R.id.swipeNavigation );
        swipeNavigation.setChecked( swipeEnabled );
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A non-null billingService means the connection is currently bound, so unbindService is
        // called only in that case.
        if (this.billingService != null) {
            unbindService(this.billingConnection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // handling menu item selection
        switch (item.getItemId()) {
            case R.id.feedback:
                DialogHelper.showFeedbackDialog( this, "D&D Complete Reference" );
                break;
            case R.id.swipeNavigation:
                // The new value is the inverse of the item's current check mark; it is saved as 1
                // or 0 under isSwipeEnabled.
                swipeEnabled = !item.isChecked();
                item.setChecked(swipeEnabled);
                BookmarkStore.putInt( this, "isSwipeEnabled", swipeEnabled ? 1 : 0 );
                break;
        }
        // Every selection, handled or not, also goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Case 1 matches the request made in onCreate for reading a shared file.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importDataFromUri();
                } else {
                    Toast.makeText(this, "The app was not allowed to read your file. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG )
                            .show();
                }
            }
        }
    }



    /**
     * Downloads the text behind a dndcr link in the background, shows its progress in the managed
     * dialog, and then offers the overwrite prompt. The AsyncTask is raw, so parameters and
     * progress travel as Object arrays. Those arrays are really String[], because execute and
     * publishProgress are given String[] directly, which makes the String[] casts below valid.
     */
    class UrlImportTask extends AsyncTask
    {

        /**
         * Returns the whole response as a string, or null if anything fails, including a malformed
         * URL. importedText holds the same text once the download completes.
         */
        protected String loadFromUrl(String... args)
        {
            try
            {

                URL url = new URL(args[0]);

                // This first connection is used only to read the content length, which is -1 when
                // the server does not send one; the data itself is read through a second stream
                // from openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Setting the field to empty, rather than leaving it null, marks that the stream
                // opened and the download started.
                importedText = "";

                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                    int n;
                    // The total is a long, so total * 100 cannot overflow an int. For example,
                    // with a length of 2048 and 1024 characters read so far, the published value
                    // is "50".
                    long total = 0;
                    while ((n = reader.read(buffer)) != -1) {
                        total += n;
                        writer.write(buffer, 0, n);
                        // Progress is published only when the length is known; otherwise the bar
                        // stays at 0 until the dialog closes.
                        if (fileLength > 0) publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                    }
                } finally {
                    input.close();
                }
                Log.d("import", "Data loaded from url");
                String theString = writer.toString();

                importedText = theString;

                return theString;

            }
            catch (Exception e)
            {
                Log.e("Error: ", e.getMessage());
            }
            return null;

        }

        /**
         * Runs on the UI thread from onPostExecute. It closes the progress dialog and, if text was
         * downloaded, asks whether to overwrite entries with matching ids. Both buttons pass the
         * importedText field, not the parameter, to importData.
         */
        protected void showOverwriteDialog(String theString)
        {
            dismissDialog(0);
            // importedText stays null when the download failed before it was reset
            if(importedText != null && !importedText.equals("")) {
                Log.d("import", "Showing dialog?");
                AlertDialog.Builder builder = new AlertDialog.Builder(StartschermActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Import and overwrite?")
                        .setMessage("Would you like to overwrite existing entries (with the same id)? If not, new entries will be created.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                importData(true, importedText);
                            }

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                importData(false, importedText);
                            }
                        })
                        .show();
            }
        }

        protected void updateProgress(String... values)
        {
            // The value is the percentage string published by loadFromUrl, parsed back to an int
            // for the bar.
            StartschermActivity.this.progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected Object doInBackground(Object[] urls)
        {
            // Called with the String[] passed to execute, holding the URL string at index 0.
            return loadFromUrl((String[]) urls);
        }
        @Override
        protected void onPostExecute(Object result)
        {

            // A failed download passes null, and showOverwriteDialog then only closes the progress
            // dialog.
            showOverwriteDialog((String)result);
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Opens the download progress dialog built by onCreateDialog before the background
            // work starts.
            StartschermActivity.this.showDialog(0);
        }
        @Override
        protected void onProgressUpdate(Object[] values)
        {
            // Receives the String[] passed to publishProgress on the UI thread, where the dialog
            // can be updated.
            updateProgress((String[])values);
        }
    }



}
