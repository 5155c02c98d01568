package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' MobileAds: there is no ad service, so nothing starts. */
public class MobileAds
{
    /** initialize */
    public static void a(Context context, String appId)
    {
    }
}
