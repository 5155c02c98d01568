package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app billing interface (version 3), with the three calls the
 * app makes. There is no store app here: the app talks to BillingStore, the stand-in store.
 */
public interface IInAppBillingService extends IInterface
{
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService
    {
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Whatever the store bind hands over (under Robolectric it is no binder at all), the app
         * gets the stand-in store.
         */
        public static IInAppBillingService asInterface(IBinder binder)
        {
            return new BillingStore();
        }
    }
}
