/*
 * Converts billing-library objects into org.json structures that InAppBilling turns into strings
 * for Unity. There are two list wrappers: product details become {"Arrays":[...]}, and purchases
 * become {"BillingResult":code,"Arrays":[...]}. Each element comes from a per-item overload.
 * Failures are logged under the tag "Unity", and a partly filled object is returned instead of
 * throwing.
 */
package com.lorlarix.haeginmodule;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONConvert {

    /**
     * Prices come from the one-time offer for INAPP. Any other type is priced from the first
     * pricing phase of the first subscription offer, which is the same offer whose token
     * LaunchBillingFlow uses.
     */
    public static JSONObject getJSONObject(ProductDetails pd) {
        JSONObject jsonDetails = new JSONObject();

        try {
            jsonDetails.put("Sku", pd.getProductId());
            jsonDetails.put("Title", pd.getTitle());
            jsonDetails.put("Description", pd.getDescription());

            if (pd.getProductType().equals(BillingClient.ProductType.INAPP)) {
                jsonDetails.put("Price", pd.getOneTimePurchaseOfferDetails().getFormattedPrice());
                jsonDetails.put("PriceCurrencyCode", pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                // Micros are millionths of a currency unit, so a price of 1.99 arrives as 1990000.
                jsonDetails.put("PriceAmountMicros", pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            } else {
                Log.d("Unity", "getSubscriptionOfferDetails.size() = " + pd.getSubscriptionOfferDetails().size() + ", " + pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size());
                jsonDetails.put("Price", pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                jsonDetails.put("PriceCurrencyCode", pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                jsonDetails.put("PriceAmountMicros", pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
            }

            // Written after the prices, so if reading a price throws, the object keeps Sku, Title
            // and Description but has no price keys and no Type.
            jsonDetails.put("Type", pd.getProductType());
        } catch (Exception e) {
            Log.d("Unity", e.toString());
        }

        return jsonDetails;
    }

    public static JSONObject getJSONArrayProductDetails(List<ProductDetails> products) {
        JSONObject jsonDetails = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < products.size(); i++) {
                array.put(JSONConvert.getJSONObject(products.get(i)));
            }
            jsonDetails.put("Arrays", array);
        } catch (JSONException je) {
            Log.d("Unity", je.toString());
        }

        return jsonDetails;
    }

    public static JSONObject getJSONObject(Purchase p) {
        JSONObject jsonPurchase = new JSONObject();

        try {
            jsonPurchase.put("OriginalJson", p.getOriginalJson());
            jsonPurchase.put("PackageName", p.getPackageName());
            jsonPurchase.put("OrderId", p.getOrderId());
            // Only the first product of the purchase is reported, matching the way Consume and
            // Acknowledge match purchases.
            jsonPurchase.put("ProductId", p.getProducts().get(0));
            jsonPurchase.put("PurchaseToken", p.getPurchaseToken());
            jsonPurchase.put("IsAutoRenewing", p.isAutoRenewing());
        } catch (JSONException je) {
            Log.d("Unity", je.toString());
        }

        return jsonPurchase;
    }

    /**
     * BillingResult is written even when the list is empty, so Unity always receives the code.
     */
    public static JSONObject getJSONObject(int responseCode, List<Purchase> purchases) {
        JSONObject jsonPurchases = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < purchases.size(); i++) {
                array.put(JSONConvert.getJSONObject(purchases.get(i)));
            }
            jsonPurchases.put("BillingResult", responseCode);
            jsonPurchases.put("Arrays", array);
        } catch (JSONException je) {
            Log.d("Unity", je.toString());
        }

        return jsonPurchases;
    }
}
