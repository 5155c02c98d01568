package com.jalridor.apps.ddcompletereference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.jalridor.apps.ddcompletereference.content.BookmarkStore;
import com.jalridor.apps.ddcompletereference.content.ContentIndex;

/**
 * An activity representing a single Item detail screen. This activity is only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a {@link ItemListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing an {@link ItemDetailFragment}; swiping left or right shows the next or previous item.
 */

@SuppressLint("NewApi")
public class ItemDetailActivity extends android.support.v7.app.AppCompatActivity {

    private int itemId = 0;
    private ItemDetailFragment itemFragment;

    /**
     * Turns horizontal flings into next and previous item navigation.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Drift of more than 250 px vertically is treated as a scroll, not a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > 250)
                    return false;
                // A fling needs more than 120 px of horizontal travel and more than 200 px/s
                // horizontal speed. Right-to-left shows the next item; left-to-right shows the
                // previous one.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {

                    showNextItem();

                } else
                    if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                        showPreviousItem();
                    }
            } catch (Exception e) {

            }
            // Always false, so the fling is never reported as consumed.
            return false;
        }
    }

    /**
     * Index-based paging through the shared ContentIndex.entries list. Nothing happens when
     * swiping is turned off in settings.
     */
    private void showNextItem()
    {
        // Stops at the last entry.
        if(itemId < ContentIndex.entries.size() - 1 && swipeEnabled)
        {
            ++itemId;
            Bundle arguments = new Bundle();
            arguments.putInt("item_id", itemId);
            itemFragment = new ItemDetailFragment();
            itemFragment.setArguments(arguments);
            // The fragment is replaced instead of added, so only one detail fragment sits in the
            // container.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter,R.anim.exit).replace(R.id.item_detail_container, itemFragment).commit();
        }
    }

    private void showPreviousItem()
    {
        // Stops at 0, the first entry.
        if(itemId > 0 && swipeEnabled) {
            --itemId;
            Bundle arguments = new Bundle();
            arguments.putInt("item_id", itemId);
            itemFragment = new ItemDetailFragment();
            itemFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pop_enter,R.anim.pop_exit).replace(R.id.item_detail_container, itemFragment).commit();
        }
    }

    private android.support.v4.view.GestureDetectorCompat gestureDetector;

    private boolean swipeEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        gestureDetector = new android.support.v4.view.GestureDetectorCompat(this, new SwipeGestureListener());

        // Swiping is on unless the stored setting holds a value other than 1. A missing setting
        // counts as 1.
        swipeEnabled = BookmarkStore.getIntSetting(this, "isSwipeEnabled", 1) == 1;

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
        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // Without an "item_id" extra, the first entry (0) is shown.
            itemId = getIntent().getIntExtra("item_id", 0);
            arguments.putInt("item_id", itemId);
            itemFragment = new ItemDetailFragment();
            itemFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, itemFragment).commit();
        } else {
            // The re-added fragment still holds the shown entry's index, for swiping and printing.
            itemFragment = (ItemDetailFragment) getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
            itemId = itemFragment.getArguments().getInt("item_id");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detailmenu, menu);

        MenuItem printMenuItem = menu.findItem(R.id.print);
        // Printing uses the platform print framework, which needs API 19. Below that the item is
        // hidden.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) printMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        String url = null;
        switch (item.getItemId())
        {
            case R.id.forum:
                url = "https://rulebook.example/DD35/";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.create:
                url = "https://rulebook.example/DDcreator/";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.feedback:
                DialogHelper.showFeedbackDialog(this, "Complete Reference 3.5");
                break;
            case R.id.print:
                if(itemFragment != null)
                    itemFragment.showPrintDialog();
                break;
            case android.R.id.home:
                // This ID represents the Home or Up button; navigate up to the item list.
                NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch is passed to the gesture detector first. Its result is ignored, so normal
        // touch handling continues.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
