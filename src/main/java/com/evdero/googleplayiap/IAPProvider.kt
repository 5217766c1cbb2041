/*
 * Bridges Google Play Billing to script-side calls (JSCall) for one-time in-app products, with all
 * state held in the companion object: the BillingClient, the cached ProductDetails per product id,
 * and the single IAB instance that does the work. Product details must be loaded by
 * requestProductData (or configure) before buyProduct can launch a purchase. buyProduct parks the
 * caller's JSCall in buyRequestsPerSku, and the purchase listener built in initialize later
 * matches the result to that call by product id. Purchase tokens and ownership flags are kept in
 * SharedPreferences, so consumePendingPurchases and hasProduct can answer across restarts.
 */
package com.evdero.googleplayiap

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evdero.shared.Events
import com.evdero.shared.JSCall
import com.google.common.collect.ImmutableList
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class IAPProvider {

    /**
     * Inside this class, billingClient names the private constructor property, not the companion's
     * field of the same name; iab always names the companion's field.
     */
    class IAB(private var billingClient: BillingClient?, private val a: Activity) {

        // localStorage
        private val preferences: SharedPreferences = a.getSharedPreferences(a.packageName, Context.MODE_PRIVATE)

        /**
         * The numeric codes match Play Billing's BillingResponseCode values (OK is 0,
         * ITEM_ALREADY_OWNED is 7), so they can be compared directly with responseCode.
         */
        companion object {
            const val RESPONSE_FAILURE_CODE = "failure"
            const val RESPONSE_SUCCESS_CODE = "success"

            const val BILLING_RESPONSE_RESULT_OK = 0
            const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
            const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
            const val BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4
            const val BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5
            const val BILLING_RESPONSE_RESULT_ERROR = 6
            const val BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7
            const val BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8
            // Maps product id to the JSCall that is waiting for its purchase result. buyProduct
            // adds entries, the purchase listener removes them on PURCHASED, reportPurchaseFailure
            // removes them by value, and the timeout failsafe checks them.
            val buyRequestsPerSku = hashMapOf<String, JSCall>()
        }

        /**
         * The token is stored as both key and value, so a non-empty value means the token is
         * pending.
         */
        fun registerPendingTransaction(purchaseToken: String) {
            preferences.edit().putString(purchaseToken, purchaseToken).apply()
        }

        fun removePendingTransaction(purchaseToken: String) {
            preferences.edit().remove(purchaseToken).apply()
        }

        /**
         * A missing key falls back to "", whose length is 0, so unknown tokens report false.
         */
        fun hasPendingTransaction(purchaseToken: String): Boolean {
            return preferences.getString(purchaseToken, "")!!.length > 0
        }

        /**
         * Flattens a purchase into "itemN.*" keys, one index per product in the purchase, and
         * answers c on the UI thread. The raw purchase JSON is copied first, so the explicit keys
         * below overwrite any same-named JSON fields. A product with no cached details still uses
         * up an index. For a single product, count is 1 and the keys are item0.*. Afterwards the
         * token is dropped from the pending set, so consumePendingPurchases will not restore it.
         */
        fun reportSuccessfulPurchase(purchase: Purchase, c: JSCall, a: Activity) {
            a.runOnUiThread {
                val result = hashMapOf<String, Any>()
                var i = 0

                val signature = purchase.signature
                for (sku in purchase.products) {

                    val skuDetails = skuDetailsForProduct[sku]
                    if (skuDetails != null) {
                        val originalJSON = purchase.originalJson
                        // Goes through the companion's iab, which must be non-null at this point.
                        iab!!.copyJsonProductInfo(result, originalJSON, i)

                        // here we finally have all the info we want for ONE sku
                        result["message"] = ""
                        // result and message are shared keys, so the last product in the loop
                        // decides their final value.
                        result["result"] = RESPONSE_SUCCESS_CODE
                        result["count"] = purchase.products.size
                        result["purchaseToken"] = purchase.purchaseToken
                        result["signature"] = signature
                        result["item" + i + ".purchaseState"] = RESPONSE_SUCCESS_CODE
                        result["item" + i + ".developerPayload"] = purchase.developerPayload
                        // A null orderId is reported as "NOT_FOUND".
                        val orderId = purchase.orderId ?: "NOT_FOUND"
                        result["item" + i + ".transactionId"] = orderId
                        result["item" + i + ".packageName"] = purchase.packageName
                        result["item" + i + ".productId"] = skuDetails.productId
                        result["item" + i + ".skuDetailsToken"] = purchase.purchaseToken
                        result["item" + i + ".type"] = "inapp"
                        // The details must carry one-time offer details; the !! throws otherwise.
                        result["item" + i + ".price"] = skuDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                        result["item" + i + ".price_amount_micros"] = skuDetails.oneTimePurchaseOfferDetails!!.priceAmountMicros
                        result["item" + i + ".price_currency_code"] = skuDetails.oneTimePurchaseOfferDetails!!.priceCurrencyCode
                        result["item" + i + ".title"] = skuDetails.title
                        result["item" + i + ".orderId"] = purchase.orderId ?: "NOT_FOUND"
                        result["item" + i + ".purchaseTime"] = purchase.purchaseTime
                        result["item" + i + ".responseCode"] = purchase.purchaseToken
                        result["item" + i + ".signature"] = signature
                        result["item" + i + ".purchaseToken"] = purchase.purchaseToken
                        result["item" + i + ".count"] = purchase.quantity
                    } else {
                        result["message"] = "No details for SKU available"
                        result["result"] = RESPONSE_FAILURE_CODE
                    }
                    ++i
                }

            // tell the game code about this
            c.done(result)

                removePendingTransaction(purchase.purchaseToken)
            }
        }

        /**
         * A non-null token is removed from the pending set first. With code 7 (already owned), the
         * product id is marked as owned before c is answered. An empty cause is replaced by the
         * numeric code, so code 6 with cause "" gives the message "6".
         */
        fun reportPurchaseFailure(billingResult: BillingResult, c: JSCall?, cause: String, token: String?) {
            if (token != null) {
                removePendingTransaction(token)
            }

            if (c != null && billingResult.responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                val productId = c.getString("productid", "")
                if (productId.isNotEmpty()) {
                    setOwnership(productId, true)
                }
            }
            if (c != null) {
                // Removes the map entry whose value is c, so the timeout failsafe no longer fires
                // for this call.
                buyRequestsPerSku.values.remove(c)
                val resolvedCause = cause.ifEmpty { billingResult.responseCode.toString() }
                val result = hashMapOf<String, Any>(
                    "responseCode" to billingResult.responseCode,
                    "count" to 0,
                    "result" to RESPONSE_FAILURE_CODE,
                    "signature" to "",
                    "message" to resolvedCause
                )
                c.done(result)
            } else {
                Log.d("FRVR", "No pending transaction call to honour. Moving on.")
            }
        }

        fun setOwnership(productId: String, owns: Boolean) {
            preferences.edit().putBoolean(productId, owns).apply()
        }

        fun hasProduct(c: JSCall) {
            val productId = c.getString("productid", "")
            // Ids that were never set read as false.
            val result = hashMapOf<String, Any>("result" to preferences.getBoolean(productId, false))
            c.done(result)
        }

        /**
         * Reads the arguments product0 through product99 and skips any that are absent. Gaps are
         * allowed, so product0 and product7 alone give two ids. The sentinel is compared without
         * regard to case.
         */
        fun requestProductData(c: JSCall) {
            val PRODUCT_ID_NONE = "-missing-"

            val productIds = mutableListOf<String>()
            for (i in 0..99) {
                val productId = c.getString("product$i", PRODUCT_ID_NONE)
                if (productId != null && !productId.equals(PRODUCT_ID_NONE, ignoreCase = true)) {
                    productIds.add(productId)
                }
            }

            // Protocol:
            // When a product does not exist/is not in the catalog, just don't return any information for it.
            // the number of products= the number of product[n] for which a productId= field is sent back
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
                productIds.map { productId ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                }
            ).build()

            // Runs asynchronously. Each returned ProductDetails is cached so that buyProduct and
            // reportSuccessfulPurchase can use it. Indices are dense, so if three ids are asked
            // for and two exist, the keys are item0 and item1 and count is 2.
            billingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                val result = hashMapOf<String, Any>()
                if (billingResult.responseCode == BILLING_RESPONSE_RESULT_OK) {
                    var n = 0
                    for (productDetails in productDetailsList) {
                        copyProductDetailsInfoForXS(result, productDetails, n)
                        skuDetailsForProduct[productDetails.productId] = productDetails
                        n++
                    }
                    result["count"] = n
                } else {
                    c.done("result", "error: " + billingResult.debugMessage)
                }
                result["result"] = RESPONSE_SUCCESS_CODE
                c.done(result)
            }
        }


        /**
         * When a product has no one-time offer, price and micros fall back to 0 and the currency
         * to "".
         */
        private fun copyProductDetailsInfoForXS(result: HashMap<String, Any>, productDetails: ProductDetails, id: Int) {
            val formattedPrice = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: 0
            val priceAmountMicros = productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
            val priceCurrencyCode = productDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""

            result["item$id.productId"] = productDetails.productId
            result["item$id.type"] = productDetails.productType
            result["item$id.price"] = formattedPrice
            result["item$id.price_amount_micros"] = priceAmountMicros
            result["item$id.currencyCode"] = priceCurrencyCode
            result["item$id.title"] = productDetails.title
        }

        /**
         * Copies every top-level field of the purchase JSON to "itemN.<field>". Strings, booleans
         * and Int-sized numbers keep their type. Everything else becomes its string form,
         * including numbers too large for Int, such as millisecond times, and nested arrays. If
         * parsing fails, only a stack trace is printed and result is left as it was.
         */
        private fun copyJsonProductInfo(result: HashMap<String, Any>, purchaseData: String, index: Int) {
            try {
                val jsonObject = JSONObject(purchaseData)

                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject[key]

                    if (value is String || value is Boolean || value is Int) {
                        result["item$index.$key"] = value
                    } else {
                        result["item$index.$key"] = value.toString()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Details must already be cached for the product; otherwise the call is answered "failed"
         * at once.
         */
        fun buyProduct(c: JSCall) {
            val productId = c.getString("productid", "")
            val productDetails = skuDetailsForProduct[productId]

            if (productDetails == null) {
                c.done("result", "failed")
                return
            }

            val productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // launchBillingFlow returns as soon as the flow starts; the purchase outcome arrives
            // later through the listener set in initialize.
            val responseCode = billingClient!!.launchBillingFlow(a, billingFlowParams).responseCode

            // in some cases we know enough to fail the transaction now already
            // some cases we do not though
            val errorString = "got $responseCode"
            when (responseCode) {
                // Parking c here lets the listener find the call by product id.
                BILLING_RESPONSE_RESULT_OK -> buyRequestsPerSku[productId] = c // we need to honour the js callback
                // Codes not listed here fall through with no action.
                BILLING_RESPONSE_RESULT_USER_CANCELED,
                BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
                BILLING_RESPONSE_RESULT_ERROR,
                BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED -> c.done("result", RESPONSE_FAILURE_CODE, "message", errorString)
            }
        }

        /**
         * Reconciles owned in-app purchases, ignoring the query's response code. A PURCHASED
         * "removeads" product is only marked as owned. Any other product is handled only if its
         * token is still in the pending set, meaning the listener registered it but no success
         * report removed it. Such a product fires iapPurchaseRestored, has its ownership cleared
         * and its token dropped, and is consumed without a script callback.
         */
        fun consumePendingPurchases() {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            billingClient!!.queryPurchasesAsync(queryPurchasesParams) { _, purchases ->
                if (purchases.isEmpty()) return@queryPurchasesAsync

                purchases.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        purchase.products.forEach { sku ->
                            if (sku.lowercase(Locale.getDefault()).contains("removeads")) {
                                iab!!.setOwnership(sku, true)
                            } else {
                                if (hasPendingTransaction(purchase.purchaseToken)) {
                                    val result = hashMapOf<String, Any>(
                                        "productId" to sku,
                                        "id" to sku,
                                        "responseCode" to purchase.purchaseToken,
                                        "purchaseToken" to purchase.purchaseToken
                                    )
                                    Events.fireEvent("iapPurchaseRestored", result)
                                    iab!!.setOwnership(sku, false)
                                    removePendingTransaction(purchase.purchaseToken)
                                    consumeProductFromCall(purchase.purchaseToken, sku, null)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Answers with one index per product across all owned in-app purchases; a purchase with
         * two products repeats its JSON under two indices. Every listed product is marked as
         * owned. With no purchases, only result is set and count is absent.
         */
        fun getPurchases(c: JSCall) {
            var i = 0

            val result = hashMapOf<String, Any>()

            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            billingClient!!.queryPurchasesAsync(queryPurchasesParams) { _, purchases ->
                if (purchases.isEmpty()) {
                    result["result"] = RESPONSE_SUCCESS_CODE
                    c.done(result)
                } else {
                    result["count"] = purchases.size

                    purchases.forEach { purchase ->
                        purchase.products.forEach { sku ->
                            val signature = purchase.signature
                            copyJsonProductInfo(result, purchase.originalJson, i)
                            result["item$i.signature"] = signature
                            result["item$i.productId"] = sku

                            setOwnership(sku, true)
                            i++
                        }
                    }

                    result["result"] = RESPONSE_SUCCESS_CODE
                    c.done(result)
                }
            }
        }

        /**
         * Used for non-consumable products: a successful acknowledgement keeps the ownership flag
         * true, and c may be null.
         */
        fun acknowledgePurchaseFromCall(purchaseToken: String, id: String, c: JSCall?) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    iab!!.setOwnership(id, true)
                    c?.done("result", RESPONSE_SUCCESS_CODE)
                } else {
                    c?.done("result", RESPONSE_FAILURE_CODE)
                }
            }
        }

        /**
         * A successful consume clears the ownership flag, so hasProduct reports false afterwards.
         * c may be null, as in consumePendingPurchases.
         */
        fun consumeProductFromCall(purchaseToken: String, id: String, c: JSCall?) {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

            val consumeResponseListener = ConsumeResponseListener { billingResult, _ ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    c?.done("result", RESPONSE_SUCCESS_CODE)
                    iab!!.setOwnership(id, false)
                } else {
                    c?.done("result", RESPONSE_FAILURE_CODE)
                }
            }

            iab!!.billingClient!!.consumeAsync(consumeParams, consumeResponseListener)
        }

        /**
         * After this, any IAB method that uses billingClient!! throws, and the companion no longer
         * holds an instance.
         */
        fun onDestroy() {
            billingClient!!.endConnection()
            billingClient = null
            iab = null
        }

        /**
         * Used for "removeads" purchases: success is reported to c only once the acknowledgement
         * succeeds. A failure passes no token, so the pending entry stays.
         */
        fun acknowledgePurchase(purchase: Purchase, c: JSCall) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) { // the open order became closed successfully.
                    reportSuccessfulPurchase(purchase, c, a)
                } else {
                    iab!!.reportPurchaseFailure(billingResult, c, billingResult.debugMessage, null)
                }
            }
        }

        fun onActivityResult() {
        }
    }

    /**
     * Process-wide state shared by every entry point below.
     */
    companion object {
        /**
         * 90 seconds, turned into 90000 ms when posted.
         */
        private const val TIMEOUT_IN_SECONDS = 90

        /**
         * Filled by requestProductData and replaced as a whole by configure.
         */
        var skuDetailsForProduct: HashMap<String, ProductDetails> = hashMapOf()
        var billingClient: BillingClient? = null
        var iab: IAB? = null

        /**
         * HashMap order is unspecified, so with several purchases outstanding, the call returned
         * is an arbitrary one.
         */
        private fun getPendingTransactionCall(): JSCall? {
            return if (IAB.buyRequestsPerSku.isEmpty()) {
                null
            } else {
                // get first pending call
                IAB.buyRequestsPerSku.entries.iterator().next().value
            }
        }

        /**
         * After 90 s, the failure is reported only if c is still waiting in buyRequestsPerSku; a
         * success or failure reported earlier removes it, and then the timeout does nothing.
         */
        private fun scheduleTimeoutFailsafe(billingResult: BillingResult, c: JSCall, a: Activity) {
            Handler(Looper.getMainLooper()).postDelayed({
                a.runOnUiThread {
                    if(IAB.buyRequestsPerSku.containsValue(c)) {
                        Toast.makeText(
                            a,
                            "Purchase failed. Please try again later.",
                            Toast.LENGTH_LONG
                        ).show()
                        iab!!.reportPurchaseFailure(
                            billingResult,
                            c,
                            "Purchase timed out",
                            null
                        )
                    }
                }
            }, (TIMEOUT_IN_SECONDS * 1000).toLong())
        }

        /**
         * Builds the client with the purchase listener and starts the connection.
         * enablePendingPurchases lets PENDING purchases reach the listener.
         */
        @JvmStatic
        fun initialize(c: JSCall, a: Activity) {
            billingClient = BillingClient.newBuilder(a)
                .setListener { billingResult, list ->
                    if (list == null) {
                        val cObj = getPendingTransactionCall()
                        iab!!.reportPurchaseFailure(billingResult, cObj, billingResult.debugMessage, null)
                        return@setListener
                    }
                    for (purchase in list) {
                        for (sku in purchase.products) {
                            val cObj: JSCall? = IAB.buyRequestsPerSku[sku]
                            // The token is registered before any branch, so
                            // consumePendingPurchases can restore it if the report below never
                            // completes.
                            iab!!.registerPendingTransaction(purchase.purchaseToken)
                            if (cObj == null) {
                                // Returning here skips any remaining products and purchases in
                                // this update.
                                iab!!.reportPurchaseFailure(billingResult, getPendingTransactionCall(), "No ongoing purchase could be found", purchase.purchaseToken)
                                return@setListener
                            } else if (billingResult.responseCode == IAB.BILLING_RESPONSE_RESULT_OK) {
                                when (purchase.purchaseState) {
                                    // A PENDING purchase keeps its call in the map, to be answered
                                    // by a later update.
                                    Purchase.PurchaseState.PENDING -> Log.d("IAP", "Pending purchase awaiting confirmation.")
                                    Purchase.PurchaseState.PURCHASED -> {
                                        IAB.buyRequestsPerSku.remove(sku)
                                        // "removeads" products are acknowledged rather than
                                        // reported at once. Other products are reported right away
                                        // and left for the script to consume or acknowledge
                                        // through consumeProduct.
                                        if (sku.lowercase(Locale.getDefault()).contains("removeads")) {
                                            iab!!.setOwnership(sku, true)
                                            iab!!.acknowledgePurchase(purchase, cObj)
                                        } else {
                                            iab!!.reportSuccessfulPurchase(purchase, cObj, a)
                                        }
                                    }
                                    else -> {
                                        // Any other state gets no direct reply; the failsafe
                                        // answers c after the timeout unless c has left the map by
                                        // then.
                                        scheduleTimeoutFailsafe(billingResult, cObj, a)
                                        return@setListener
                                    }
                                }
                            } else {
                                iab!!.reportPurchaseFailure(billingResult, cObj, "No ongoing purchase could be found", purchase.purchaseToken)
                                return@setListener
                            }
                        }
                    }
                }
                .enablePendingPurchases()
                .build()

            billingClient!!.startConnection(
                InitializeStateListener(a, c)
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun configure(c: JSCall, a: Activity) {
            // Replaces the whole cache. It needs billingClient, so initialize must have run first.
            skuDetailsForProduct = CatalogHelper.getCatalog(c, a, billingClient!!)
        }

        @JvmStatic
        fun onDestroy() {
            if (iab != null) {
                iab!!.onDestroy()
                iab = null
            }
        }

        /**
         * Like the forwarders below, this drops the call without replying when iab is null.
         */
        @JvmStatic
        fun requestProductData(c: JSCall) {
            if (iab != null) iab!!.requestProductData(c)
        }

        @JvmStatic
        fun getPurchases(c: JSCall) {
            if (iab != null) iab!!.getPurchases(c)
        }

        @JvmStatic
        fun buyProduct(c: JSCall) {
            if (iab != null) iab!!.buyProduct(c)
        }

        @JvmStatic
        fun onActivityResult() {
            if (iab != null) iab!!.onActivityResult()
        }

        @JvmStatic
        fun hasProduct(c: JSCall) {
            if (iab != null) iab!!.hasProduct(c)
        }

        /**
         * isconsumable false acknowledges the purchase and keeps ownership, while true consumes it
         * and clears ownership. An empty purchasetoken or id answers failure with "missing
         * inputs".
         */
        @JvmStatic
        fun consumeProduct(c: JSCall) {
            if (iab != null) {
                val purchaseToken = c.getString("purchasetoken", "")
                val id = c.getString("id", "")
                val isConsumable = c.getBool("isconsumable", false)
                if (purchaseToken != "" && id != "") {
                    if (!isConsumable) {
                        iab!!.acknowledgePurchaseFromCall(purchaseToken, id, c)
                    } else {
                        iab!!.consumeProductFromCall(purchaseToken, id, c)
                    }
                } else {
                    c.done("result", "failure", "message", "missing inputs")
                }
            }
        }
    }
}
