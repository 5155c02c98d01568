package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: a request that no ad service reads. */
public class AdRequest
{
    public static class Builder
    {
        /** addTestDevice */
        public Builder b(String deviceId)
        {
            return this;
        }

        /** build */
        public AdRequest a()
        {
            return new AdRequest();
        }
    }
}
