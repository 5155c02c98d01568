package android.support.v7.app;

import android.support.v4.app.n;

/**
 * Stand-in for the support library's AppCompatActivity (obfuscated name c): a framework Activity
 * whose support action bar and fragment manager wrap the framework ones.
 */
public class c extends android.app.Activity
{
    /** getSupportActionBar: null when the theme has no action bar */
    public a g()
    {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    /** getSupportFragmentManager */
    public n f()
    {
        return new n(getFragmentManager());
    }
}
