package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's ActivityCompat under its obfuscated name a. */
public class a
{
    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }
}
