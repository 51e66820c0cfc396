// Stand-in for the Play Store's billing service: the store is not at hand. The host binds this
// binder for the billing intent. It answers as for a visitor who has not paid: the catalogue
// product with its price, no purchases, no purchase possible (billing unavailable), nothing to
// consume. Its methods stay overridable, so a test can make a store that sells.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStore extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The catalogue: one product, sold in the app. */
    protected JSONObject product(String sku) throws JSONException {
        if (!sku.equals("welremex.gf.audioguide.1"))
            return null;
        return new JSONObject()
                .put("productId", sku)
                .put("type", "inapp")
                .put("price", "2,99 €")
                .put("price_amount_micros", 2990000)
                .put("price_currency_code", "EUR")
                .put("title", "Audio guide")
                .put("description", "The venue's audio guide: every track, in English and French.");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject product = product(sku);
                if (product != null && product.getString("type").equals(type))
                    details.add(product.toString());
            }
        } catch (JSONException e) {
            throw new RemoteException(e.toString());
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        return RESULT_ITEM_NOT_OWNED;
    }
}
