/*
 * Stand-in for the device's billing wallet (another app, not part of this project): it takes no
 * payment, so it answers unpaid. It owns nothing and a buy request ends without a purchase; only a
 * test's own call to addPurchase gives it one.
 */
package com.appcoins.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class UnpaidWallet extends WalletBilling.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final ArrayList<JSONObject> purchases = new ArrayList<>();

    public void addPurchase(String packageName, String sku) throws JSONException {
        JSONObject purchase = new JSONObject();
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseToken", packageName + "." + sku + "." + purchases.size());
        purchases.add(purchase);
    }

    @Override
    public int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        // nobody pays here: the buy ends as if the user left the wallet
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public Bundle getPurchases(String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (packageName.equals(purchase.optString("packageName"))) {
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }
}
