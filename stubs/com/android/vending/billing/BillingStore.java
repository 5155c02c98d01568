package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's billing service. It answers unpaid: nothing is owned, and the
 * purchase screen it hands out ends not bought. Only a test's own call to markBought makes an
 * item owned; no code of the app calls it.
 */
public class BillingStore extends IInAppBillingService.Stub
{
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /** Test-only: the store lists sku as bought by this app from now on. */
    public static void markBought(String sku)
    {
        owned().edit().putBoolean(sku, true).commit();
    }

    // Kept in the app's data, so each fresh app starts with nothing owned.
    private static SharedPreferences owned()
    {
        return app().getSharedPreferences("billing-store-stand-in", Context.MODE_PRIVATE);
    }

    private static Context app()
    {
        return ActivityThread.currentApplication();
    }

    private static String json(String sku, String field, String value)
    {
        return "{\"productId\":" + JSONObject.quote(sku) + ",\"" + field + "\":" + JSONObject.quote(value) + "}";
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            details.add(json(sku, "type", type));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> skus = new ArrayList<String>(owned().getAll().keySet());
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : skus)
        {
            data.add(json(sku, "packageName", packageName));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Intent screen = new Intent(app(), PurchaseActivity.class);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}
