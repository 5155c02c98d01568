package android.support.v4.content;

import android.content.Context;

/** Stand-in for the support library's ContextCompat under its obfuscated name a_2. */
public class a_2
{
    /** checkSelfPermission */
    public static int b(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
