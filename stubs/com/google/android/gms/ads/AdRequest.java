package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest: a request that no ad service reads. */
public class AdRequest
{
    public static class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
