package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the support library's NavUtils (obfuscated name y). */
public class y
{
    /** navigateUpTo */
    public static void b(Activity activity, Intent upIntent)
    {
        activity.navigateUpTo(upIntent);
    }
}
