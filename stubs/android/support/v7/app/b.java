package android.support.v7.app;

import android.content.Context;

/** Stand-in for the support library's AlertDialog under its obfuscated name b (see AlertDialog). */
public class b extends AlertDialog
{
    /** AlertDialog.Builder */
    public static class a extends AlertDialog.Builder
    {
        public a(Context context)
        {
            super(context);
        }
    }
}
