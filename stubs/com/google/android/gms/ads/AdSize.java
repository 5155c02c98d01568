package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize. */
public final class AdSize
{
    public static final AdSize SMART_BANNER = new AdSize();
}
