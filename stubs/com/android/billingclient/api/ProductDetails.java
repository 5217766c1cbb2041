// Stand-in for Google Play Billing's ProductDetails, not the real one: one product of products.json, with its
// one-time offer price formatted from micros and currency in the default locale.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import org.json.JSONObject;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(JSONObject json) {
        productId = json.optString("productId");
        productType = json.optString("type");
        name = json.optString("name");
        title = json.optString("title");
        description = json.optString("description");
        // Every product gets a one-time offer here; the real getOneTimePurchaseOfferDetails gives
        // null for a product without one, such as a subscription.
        oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(
                json.optLong("priceAmountMicros"), json.optString("priceCurrencyCode"));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        // Formatted when asked: the products are read once per process, the locale can change.
        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(priceCurrencyCode));
            // The real method returns the price as Google Play formatted it, not formatted by the
            // device locale.
            return format.format(BigDecimal.valueOf(priceAmountMicros, 6));
        }
    }
}
