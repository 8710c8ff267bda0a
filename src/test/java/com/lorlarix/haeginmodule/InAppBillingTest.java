/*
 * Drives InAppBilling's static calls against BillingClient's shared listing and owned lists, and
 * checks the last message each call sends to Unity, read back from the log as
 * LorlarixGoogleIAB.Method(argument). Every test starts connected, with two listed products (one
 * inapp, one subs) and nothing owned; purchases are added through own.
 */
package com.lorlarix.haeginmodule;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class InAppBillingTest extends UnityTest {
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.lorlarix.homerunclash\","
            + "\"productId\":\"%s\",\"purchaseToken\":\"token-%s\",\"autoRenewing\":false}";

    @Before
    public void connect() {
        // Both lists are static and outlive a test, so they are emptied first.
        BillingClient.listing.clear();
        BillingClient.owned.clear();
        BillingClient.listing.add(new ProductDetails("gems_100", "inapp", "100 Gems", "A pile of gems", "$0.99", 990000, "USD"));
        BillingClient.listing.add(new ProductDetails("vip_pass", "subs", "VIP Pass", "Monthly pass", "$4.99", 4990000, "USD"));
        launch(null);
        InAppBilling.Connect();
    }

    /**
     * Asserts the newest message's target and method, which is the text before its first
     * parenthesis, and returns what lies between that parenthesis and the last character:
     * LorlarixGoogleIAB.OnConsumeResponse(8) gives 8. It throws when no message was sent or the
     * message has no parenthesis.
     */
    private static String lastSent(String method) {
        String last = sent().get(sent().size() - 1);
        assertEquals("LorlarixGoogleIAB." + method, last.substring(0, last.indexOf('(')));
        return last.substring(last.indexOf('(') + 1, last.length() - 1);
    }

    private static void own(String productId) throws JSONException {
        // Both placeholders take the id, so gems_100 gets token-gems_100, the token BillingClient
        // matches when consuming or acknowledging.
        BillingClient.owned.add(new Purchase(String.format(PURCHASE, productId, productId), "signature"));
    }

    @Test
    public void connectFinishesSetup() {
        assertEquals("0", lastSent("OnBillingSetupFinished"));
    }

    @Test
    public void productDetailsOfListedProducts() throws JSONException {
        InAppBilling.ClearProducts();
        InAppBilling.AddProduct("gems_100", "inapp");
        InAppBilling.AddProduct("vip_pass", "subs");
        // not_listed has no listing entry, so only two products come back.
        InAppBilling.AddProduct("not_listed", "inapp");
        InAppBilling.QueryProductDetails();

        // Prices are in micros: 990000 is 0.99 dollars.
        assertEquals(new JSONObject("{\"Arrays\":["
                + "{\"Sku\":\"gems_100\",\"Title\":\"100 Gems\",\"Description\":\"A pile of gems\",\"Price\":\"$0.99\","
                + "\"PriceCurrencyCode\":\"USD\",\"PriceAmountMicros\":990000,\"Type\":\"inapp\"},"
                + "{\"Sku\":\"vip_pass\",\"Title\":\"VIP Pass\",\"Description\":\"Monthly pass\",\"Price\":\"$4.99\","
                + "\"PriceCurrencyCode\":\"USD\",\"PriceAmountMicros\":4990000,\"Type\":\"subs\"}]}").toString(),
                lastSent("OnProductDetailsResponse"));
    }

    @Test
    public void queryPurchasesAnswersTheOwnedOfThatType() throws JSONException {
        InAppBilling.QueryPurchases("inapp");
        assertEquals("{\"BillingResult\":0,\"Arrays\":[]}", lastSent("OnQueryPurchasesResponse"));

        own("gems_100");
        own("vip_pass");
        // Both products are owned, but only vip_pass is listed as subs, so it alone is at index 0.
        InAppBilling.QueryPurchases("subs");

        JSONObject purchase = new JSONObject(lastSent("OnQueryPurchasesResponse")).getJSONArray("Arrays").getJSONObject(0);
        assertEquals(String.format(PURCHASE, "vip_pass", "vip_pass"), purchase.getString("OriginalJson"));
        assertEquals("vip_pass", purchase.getString("ProductId"));
        assertEquals("token-vip_pass", purchase.getString("PurchaseToken"));
    }

    @Test
    public void billingFlowEndsCancelledWithoutPurchase() {
        InAppBilling.ClearProducts();
        InAppBilling.AddProduct("vip_pass", "subs");
        InAppBilling.QueryProductDetails();

        InAppBilling.LaunchBillingFlow("vip_pass", "player-1");

        // BillingClient cancels every flow with code 1 and no purchases, so the array is empty.
        assertEquals("{\"BillingResult\":1,\"Arrays\":[]}", lastSent("OnPurchasesUpdated"));
    }

    @Test
    public void consumeRemovesOnlyAnOwnedProduct() throws JSONException {
        // Code 8 means not owned. A successful consume removes the purchase, so the third call
        // gives 8 again.
        InAppBilling.Consume("gems_100");
        assertEquals("8", lastSent("OnConsumeResponse"));

        own("gems_100");
        InAppBilling.Consume("gems_100");
        assertEquals("0", lastSent("OnConsumeResponse"));

        InAppBilling.Consume("gems_100");
        assertEquals("8", lastSent("OnConsumeResponse"));
    }

    @Test
    public void acknowledgeAnswersOnlyAnOwnedSubscription() throws JSONException {
        InAppBilling.Acknowledge("vip_pass");
        assertEquals("8", lastSent("OnAcknowledgePurchaseResponse"));

        own("vip_pass");
        // Acknowledging, unlike consuming, leaves the purchase owned.
        InAppBilling.Acknowledge("vip_pass");
        assertEquals("0", lastSent("OnAcknowledgePurchaseResponse"));
    }
}
