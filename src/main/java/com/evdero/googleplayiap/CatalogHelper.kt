/*
 * Turns the catalog in the page's iapConfig into a Play Billing product query and answers the
 * JSCall with the products the store knows, priced and keyed by catalog key. getCatalog parses the
 * config, maps each store id back to its catalog key and queries one-time products asynchronously.
 * In the callback it merges store details with the configured consumable flag before replying with
 * JSON under result. The map it returns is the one the callback fills, so its entries appear only
 * once the query completes.
 */
package com.evdero.googleplayiap

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.evdero.shared.JSCall
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object CatalogHelper : ICatalogHelper {
    val gson = Gson()

    @Throws(JSONException::class)
    private fun getCatalogFromJson(config: JSONObject): HashMap<String, IAPMobileStoreCatalogProduct>? {
        // Round-trips through a Map and a JSON string so Gson can bind the nested catalog entries;
        // a config with no catalog yields null.
        return gson.fromJson(gson.toJson(JSCall.toMap(config)), IAPProviderConfig::class.java).catalog
    }

    @Throws(JSONException::class)
    override fun getCatalog(c: JSCall, activity: Activity, billingClient: BillingClient) : HashMap<String, ProductDetails> {
        val catalogInfo = c.getJSONObject("iapConfig")

        val rawCatalog = getCatalogFromJson(catalogInfo)

        // A null or empty catalog replies with an empty JSON object and skips the billing query.
        if(rawCatalog.isNullOrEmpty()) {
            c.done("result", "{}");
            return HashMap<String, ProductDetails>()
        }

        //To pull the data we need to remap the catalog from store id back to catalog key
        val catalogKeys : HashMap<String, String> = HashMap<String, String>()
        val products : HashMap<String, ProductDetails> = HashMap<String, ProductDetails>()
        val queryProducts : ArrayList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>(rawCatalog.size)

        for( (key, value) in rawCatalog) {
            // If two catalog keys share one store id, the later key overwrites the earlier, so
            // only one entry comes back for that product.
            catalogKeys[value.storeId] = key;
            queryProducts.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(value.storeId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build())
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProducts)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                billingResult,
                productDetailsList ->

            // check billingResult
            // process returned productDetailsList
            val catalog : HashMap<String, IAPMobileStoreCatalogProduct> = HashMap<String, IAPMobileStoreCatalogProduct>()

            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (product in productDetailsList) {
                    //Create merged product object
                    val storeId : String = product.productId
                    val key : String = catalogKeys[storeId]!!
                    val concrete : IAPMobileStoreCatalogProduct? = rawCatalog[key]

                    val consumable : Boolean = concrete?.consumable ?: true

                    // Micros to units: 1990000 becomes 1.99; a product without one-time offer
                    // details is priced 0 with an empty currency and formatted price.
                    val price : Float = (product.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0).toFloat() / 1000000.0f;
                    val currencyCode : String = product.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
                    val localizedPriceStr : String = product.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
                    val label : String = product.name
                    val description : String =  product.description
                    // Locale.ROOT keeps a dot decimal separator on every device, so 1.99 is sent
                    // as 1.99 and never 1,99.
                    val priceAsString = "%.2f".format(Locale.ROOT, price);

                    catalog[key] = IAPMobileStoreCatalogProduct(label, description, storeId, consumable, key, priceAsString, currencyCode, product, localizedPriceStr);
                    //Put the original product into the return of this function.
                    products[product.productId] = product
                }
            }
            else {
                // On failure the catalog stays empty, so the reply below is an empty JSON object.
                Log.e("CatalogHelper", billingResult.debugMessage)
            }

            c.done("result", gson.toJson(catalog));
        }

        return products;
    }
}
