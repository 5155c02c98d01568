package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Stand-in for the support library's GestureDetectorCompat: wraps GestureDetector. */
public class GestureDetectorCompat
{
    private final GestureDetector detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener)
    {
        // This stub always uses the framework detector, unlike the support library, which uses its
        // own detector on older platforms.
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }
}
