package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Stand-in for the Play Store's billing service (not rebuilt): it answers unpaid, so it owns
 * nothing until a test's own call adds a purchase. Purchase data is signed with a key of its own.
 */
public class UnpaidStore extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final KeyPair keys;
    private final ArrayList<JSONObject> owned = new ArrayList<JSONObject>();

    public UnpaidStore(Context context) throws Exception {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        this.keys = generator.generateKeyPair();
    }

    /** A test's own call: the item counts as bought and not yet consumed. */
    public synchronized void addPurchase(String sku) throws JSONException {
        String order = "order." + (owned.size() + 1) + "." + System.nanoTime();
        // Records hold only order, package, product and token, without the purchaseTime,
        // purchaseState and developerPayload the Play Store returns; the payload given to
        // getBuyIntent is dropped.
        owned.add(new JSONObject().put("orderId", order).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseToken", "token." + order));
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        if (find("productId", sku) != null) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return bundle;
        }
        Intent buy = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (JSONObject purchase : owned) {
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(find("purchaseToken", purchaseToken)) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private JSONObject find(String key, String value) {
        for (JSONObject purchase : owned) {
            if (purchase.optString(key).equals(value)) {
                return purchase;
            }
        }
        return null;
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            // Signed with this instance's own generated key, so signatures verify only against its
            // public key, not the app's.
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
