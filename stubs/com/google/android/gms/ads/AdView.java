package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Google Mobile Ads' AdView: an empty view that loads and shows no ads. */
public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize size)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
    }
}
