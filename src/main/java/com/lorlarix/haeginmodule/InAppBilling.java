/*
 * Bridges Unity calls to the Play Billing Library and reports each asynchronous result back to the
 * Unity object LorlarixGoogleIAB through UnitySendMessage, as either a bare response code or JSON
 * built by JSONConvert. Shared static state ties the calls together: products holds the product
 * requests queued by AddProduct, billingClient is built once by Connect, and productDetailsMap
 * caches details from QueryProductDetails. The expected order is Connect, wait for
 * OnBillingSetupFinished, queue products, QueryProductDetails, then LaunchBillingFlow. Purchases
 * come back through the shared purchasesUpdatedListener. Consume (one-time items) or Acknowledge
 * (subscriptions) then finds the purchase token with a fresh purchases query and finishes it.
 */
package com.lorlarix.haeginmodule;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InAppBilling {
    /**
     * Receives the outcome of every billing flow started by LaunchBillingFlow. Both branches send
     * OnPurchasesUpdated with the same JSON shape, and a null purchase list is replaced by an
     * empty one so JSONConvert always has a list to iterate. For example, a cancelled flow reaches
     * Unity as the cancel code with an empty "Arrays".
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                BillingResult billingResult,
                @Nullable List<Purchase> purchases
        ) {
            Log.d("Unity", "Native  onPurchasesUpdated " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (purchases != null) {
                    UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnPurchasesUpdated", JSONConvert.getJSONObject(billingResult.getResponseCode(), purchases).toString());
                } else {
                    UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnPurchasesUpdated", JSONConvert.getJSONObject(billingResult.getResponseCode(), new ArrayList<>()).toString());
                }
            } else {
                if (purchases == null) {
                    purchases = new ArrayList<>();
                }
                UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnPurchasesUpdated", JSONConvert.getJSONObject(billingResult.getResponseCode(), purchases).toString());
            }
        }
    };

    /**
     * Stays null until the first Connect. Every other method dereferences it, so Connect must run
     * before any query, flow, consume or acknowledge.
     */
    private static BillingClient billingClient = null;
    /**
     * Product requests for the next QueryProductDetails. They persist across queries until
     * ClearProducts empties the list.
     */
    private static ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
    /**
     * Caches details by product id so that LaunchBillingFlow can look them up. The first details
     * stored for an id are kept, and later queries never replace them.
     */
    private static Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    public static void ClearProducts() {
        products.clear();
    }

    public static void AddProduct(String productId, String productType) {
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
    }

    /**
     * Later calls reuse the existing client and only call startConnection again, so Unity can call
     * Connect again after OnBillingServiceDisconnected to reconnect.
     */
    public static void Connect() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The response code is sent as a decimal string, for example "0" for OK.
                UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnBillingSetupFinished", billingResult.getResponseCode() + "");
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted here, and Unity receives the fixed payload "-1".
                UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnBillingServiceDisconnected", "-1");
            }
        });
    }

    /**
     * Queries whatever products currently holds, so AddProduct calls must come first. The cache is
     * filled inside the callback, and only after that can LaunchBillingFlow find these ids.
     */
    public static void QueryProductDetails() {
        Log.d("Unity", "Native  QueryProductDetails");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // The response code is not forwarded. Unity receives only the details
                        // array.
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            // Keep-first rule: a product id already cached keeps its original
                            // details object.
                            if (!productDetailsMap.containsKey(productDetailsList.get(i).getProductId())) {
                                productDetailsMap.put(productDetailsList.get(i).getProductId(), productDetailsList.get(i));
                            }
                        }

                        // Payload shape is {"Arrays":[...]}, with one object per product from
                        // JSONConvert.
                        UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnProductDetailsResponse", JSONConvert.getJSONArrayProductDetails(productDetailsList).toString());
                    }
                }
        );
    }

    /**
     * type should be a BillingClient.ProductType value. The result reaches Unity as
     * {"BillingResult":code,"Arrays":[purchases]}.
     */
    public static void QueryPurchases(String type) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnQueryPurchasesResponse", JSONConvert.getJSONObject(billingResult.getResponseCode(), purchases).toString());
                    }
                }
        );
    }

    /**
     * Precondition: productId must already be in productDetailsMap from an earlier
     * QueryProductDetails. The purchase result does not return here; it arrives later through
     * purchasesUpdatedListener.
     */
    public static void LaunchBillingFlow(String productId, String osid) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        ProductDetails productDetails = productDetailsMap.get(productId);
        // Any type other than INAPP is treated as a subscription, which needs an offer token.
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );
        } else {
            // Subscriptions use the first offer's token
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build()
            );
        }

        // osid is attached to the purchase as its account identifier, and the offer is flagged as
        // personalized.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(osid)
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .build();

        // The returned BillingResult is not used, so Unity hears about the outcome only through
        // OnPurchasesUpdated.
        billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
    }

    /**
     * Only a productId is passed, so the token is found by re-querying owned INAPP purchases. The
     * first purchase whose first product matches is consumed, and Unity receives OnConsumeResponse
     * either way.
     */
    public static void Consume(String productId) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        for (int i = 0; i < purchases.size(); i++) {
                            // Only the first product of each purchase is compared, so the match is
                            // on a purchase's leading product id.
                            if (purchases.get(i).getProducts().get(0).equals(productId)) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchases.get(i).getPurchaseToken())
                                        .build();
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                                        UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnConsumeResponse", billingResult.getResponseCode() + "");
                                    }
                                };
                                billingClient.consumeAsync(consumeParams, listener);
                                // Returning here stops the loop from consuming a second match and
                                // skips the ITEM_NOT_OWNED message below.
                                return;
                            }
                        }

                        // 8: item not owned
                        UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnConsumeResponse", BillingResponseCode.ITEM_NOT_OWNED + "");
                    }
                }
        );
    }

    /**
     * Mirrors Consume for SUBS purchases. Subscriptions are acknowledged rather than consumed, and
     * the reply goes to OnAcknowledgePurchaseResponse.
     */
    public static void Acknowledge(String productId) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        for (int i = 0; i < purchases.size(); i++) {
                            if (purchases.get(i).getProducts().get(0).equals(productId)) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchases.get(i).getPurchaseToken())
                                                .build();
                                AcknowledgePurchaseResponseListener listener =
                                        new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnAcknowledgePurchaseResponse", billingResult.getResponseCode() + "");
                                            }
                                        };
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                                // The early return keeps a found purchase from also producing the
                                // not-owned reply.
                                return;
                            }
                        }

                        // 8: item not owned
                        UnityPlayer.UnitySendMessage("LorlarixGoogleIAB", "OnAcknowledgePurchaseResponse", BillingResponseCode.ITEM_NOT_OWNED + "");
                    }
                }
        );
    }
}
