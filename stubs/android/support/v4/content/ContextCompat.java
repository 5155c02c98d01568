package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/** Stand-in for the support library's ContextCompat. */
public class ContextCompat
{
    /**
     * A null permission is not rejected here, unlike the support library, which throws.
     */
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
