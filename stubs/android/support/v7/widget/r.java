package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the support library's AppCompatImageView (obfuscated name r): a framework ImageView. */
public class r extends android.widget.ImageView
{
    public r(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
