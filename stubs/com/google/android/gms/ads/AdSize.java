package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize. */
public final class AdSize
{
    /** SMART_BANNER */
    public static final AdSize g = new AdSize();
}
