package android.support.v7.app;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's AppCompatActivity: a framework Activity whose support action
 * bar and fragment manager wrap the framework ones.
 */
public class AppCompatActivity extends android.app.Activity
{
    /** null when the theme has no action bar */
    public ActionBar getSupportActionBar()
    {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager()
    {
        return new FragmentManager(getFragmentManager());
    }
}
