package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the support library's NavUtils. */
public class NavUtils
{
    public static void navigateUpTo(Activity activity, Intent upIntent)
    {
        activity.navigateUpTo(upIntent);
    }
}
