// Stand-in for Google Play Billing's BillingClient, not the real one. One store per process: its products come
// from products.json beside this class; owned purchases are kept by token. Nothing is ever paid: a purchase flow
// ends with the user cancelling unless a test called completeNextPurchaseForTest(). Every answer is posted
// on the main looper, as the real client answers on the UI thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static Map<String, ProductDetails> products;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean completeNextPurchase;
    private static int orderCount;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real client keeps it to connect to Google Play.
        return new Builder();
    }

    // Test-only: the next purchase flow ends in a PURCHASED purchase instead of the user cancelling.
    public static void completeNextPurchaseForTest() {
        completeNextPurchase = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
        // real client, which can fail or lose the service.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    // The stand-in holds no service connection to close.
    public void endConnection() {
    }

    /**
     * Answers from products.json rather than from Google Play.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.getProductList()) {
            ProductDetails details = products().get(asked.getProductId());
            if (details != null && details.getProductType().equals(asked.getProductType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * No purchase screen opens here; the real client shows Google Play's purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        String packageName = activity.getPackageName();
        boolean purchased = completeNextPurchase;
        completeNextPurchase = false;
        // The flow ends after this call has returned.
        mainHandler.post(() -> {
            if (!purchased) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
                return;
            }
            Purchase purchase = newPurchase(productId, packageName);
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            ProductDetails details = products().get(purchase.getProducts().get(0));
            if (details.getProductType().equals(params.getProductType())) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = owned.get(params.getPurchaseToken());
        BillingResult billingResult;
        if (purchase == null) {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        } else {
            owned.put(purchase.getPurchaseToken(), acknowledged(purchase));
            billingResult = result(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult billingResult = owned.remove(token) != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> responseListener.onConsumeResponse(billingResult, token));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static Purchase newPurchase(String productId, String packageName) {
        orderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", orderCount))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase acknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The store's products, read once from products.json.
    private static Map<String, ProductDetails> products() {
        if (products == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
                JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray("products");
                products = new LinkedHashMap<>();
                for (int i = 0; i < list.length(); i++) {
                    ProductDetails details = new ProductDetails(list.getJSONObject(i));
                    products.put(details.getProductId(), details);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("products.json", e);
            }
        }
        return products;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Pending purchases never occur in the stand-in.
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener or a missing enablePendingPurchases call builds here; the real
         * builder throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
