/*
 * Robolectric tests that drive the googleinappbilling.* calls through Game and check the answers
 * the page would receive. The product ids, prices and titles asserted are those the test billing
 * client reports. A buy fails unless BillingClient.completeNextPurchaseForTest was called before
 * it.
 */
package com.evdero.golddigger

import com.android.billingclient.api.BillingClient
import org.json.JSONObject
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Every call name is this prefix plus the method.
     */
    private val p = "googleinappbilling."

    /**
     * Most tests need a set-up billing client, so initialize runs first and its answer is dropped.
     */
    private fun ready(): Game = Game().also { it.call(p + "initialize") }

    @Test
    fun initializeAnswersOnceReady() {
        // single() also checks that initialize answers exactly once.
        assertEquals("success", Game().call(p + "initialize").single().get("result"))
    }

    @Test
    fun configureAnswersTheMergedCatalog() {
        val game = ready()
        // "ghost" points to a store id the client does not know, so it must be dropped from the
        // answer.
        val config = JSONObject("""{"catalog":{"big":{"storeId":"gold_pack_large","consumable":true},
            "noads":{"storeId":"removeads","consumable":false},"ghost":{"storeId":"nosuch"}},"options":{}}""")
        // The merged catalog comes back as JSON text in "result", keyed by the catalog's own
        // names.
        val catalog = JSONObject(game.call(p + "configure", "iapConfig" to config).single().getString("result"))
        assertEquals(setOf("big", "noads"), catalog.keys().asSequence().toSet())
        val big = catalog.getJSONObject("big")
        assertEquals("Large Gold Pack", big.get("label"))
        // priceValue is text; with 4.99 USD the localized price is "$4.99".
        assertEquals("4.99", big.get("priceValue"))
        assertEquals("USD", big.get("currencyCode"))
        assertEquals("\$4.99", big.get("localizedPrice"))
        assertEquals(true, big.get("consumable"))
        // trackingName is the catalog key, not the store id.
        assertEquals("big", big.get("trackingName"))
        assertEquals(false, catalog.getJSONObject("noads").get("consumable"))
        assertEquals("2.99", catalog.getJSONObject("noads").get("priceValue"))
        // configured products can be bought
        assertEquals(1, game.call(p + "buyproduct", "productid" to "gold_pack_large").single().get("responseCode"))

        Locale.setDefault(Locale.GERMANY) // where the device writes a comma, the price value keeps a point
        val german = JSONObject(game.call(p + "configure", "iapConfig" to config).single().getString("result"))
        assertEquals("4.99", german.getJSONObject("big").get("priceValue"))

        val empty = JSONObject("""{"catalog":{},"options":{}}""")
        // An empty catalog still answers, with the empty object text.
        assertEquals("{}", game.call(p + "configure", "iapConfig" to empty).single().get("result"))
    }

    @Test
    fun requestProductDataLeavesOutUnknownIds() {
        // Ids arrive as numbered parameters product0, product1 and so on.
        val r = ready().call(p + "requestproductdata", "product0" to "gold_pack_small",
            "product1" to "nosuch", "product2" to "removeads").single()
        assertEquals("success", r.get("result"))
        // The unknown id is left out and the rest are renumbered, so removeads becomes item1 and
        // there is no item2.
        assertEquals(2, r.get("count"))
        assertEquals("gold_pack_small", r.get("item0.productId"))
        assertEquals("\$0.99", r.get("item0.price"))
        // The micros value is the price times a million: 0.99 × 1000000 = 990000.
        assertEquals(990000, r.get("item0.price_amount_micros"))
        assertEquals("USD", r.get("item0.currencyCode"))
        assertEquals("Small Gold Pack (Gold Digger)", r.get("item0.title"))
        assertEquals("removeads", r.get("item1.productId"))
        assertFalse(r.has("item2.productId"))
    }

    @Test
    fun buyProduct() {
        val game = ready()
        game.call(p + "requestproductdata", "product0" to "gold_pack_large", "product1" to "gold_pack_small")
        // An unknown product answers "failed", which is distinct from a store refusal's "failure".
        assertEquals("failed", game.call(p + "buyproduct", "productid" to "nosuch").single().get("result"))

        val cancelled = game.call(p + "buyproduct", "productid" to "gold_pack_large").single()
        assertEquals("failure", cancelled.get("result"))
        // Response code 1 is BillingClient's USER_CANCELED, what this client gives for a purchase
        // not completed for the test.
        assertEquals(1, cancelled.get("responseCode"))
        // A second buy also fails, so the refusal is not limited to the first attempt.
        val next = game.send(p + "buyproduct", "productid" to "gold_pack_small")
        assertEquals("failure", game.replies(next).single().get("result"))

        // Only the buy right after this call succeeds.
        BillingClient.completeNextPurchaseForTest()
        val bought = game.call(p + "buyproduct", "productid" to "gold_pack_small").single()
        assertEquals("success", bought.get("result"))
        assertEquals(1, bought.get("count"))
        assertEquals("gold_pack_small", bought.get("item0.productId"))
        assertEquals("\$0.99", bought.get("item0.price"))
        assertEquals("Small Gold Pack (Gold Digger)", bought.get("item0.title"))
        assertTrue(bought.getString("purchaseToken").isNotEmpty())
        // The purchase token appears both at the top level and on item0.
        assertEquals(bought.get("purchaseToken"), bought.get("item0.purchaseToken"))
    }

    @Test
    fun ownedProductsAreListedAcknowledgedAndConsumed() {
        val game = ready()
        fun has() = game.call(p + "hasproduct", "productid" to "removeads").single().get("result")
        fun consume(token: String?, consumable: Boolean) = game.call(p + "consumeproduct", "purchasetoken" to token,
            "id" to "removeads", "isconsumable" to consumable).single()
        fun listed(method: String): Map<Any, Any> {
            val r = game.call(p + method).single()
            // Maps each listed purchase token to its acknowledged flag.
            return (0 until r.optInt("count")).associate { r.get("item$it.purchaseToken") to r.get("item$it.acknowledged") }
        }
        game.call(p + "requestproductdata", "product0" to "removeads")
        assertEquals(false, has())

        BillingClient.completeNextPurchaseForTest()
        val token = game.call(p + "buyproduct", "productid" to "removeads").single().getString("purchaseToken")
        assertEquals(true, has())
        // The bought product is listed as acknowledged by both getpurchases and restorepurchases.
        assertEquals(true, listed("getpurchases")[token])
        assertEquals(true, listed("restorepurchases")[token])

        // ownership comes back from the store on initialize
        game.activity.getSharedPreferences(game.activity.packageName, 0).edit().clear().commit()
        // Initialize runs after the local preferences are cleared, so ownership here can only come
        // back from the store's purchases.
        game.call(p + "initialize")
        assertEquals(true, has())

        // A consume marked non-consumable answers success too. After the consumable consume, the
        // product is no longer owned or listed.
        assertEquals("success", consume(token, false).get("result"))
        assertEquals("success", consume(token, true).get("result"))
        assertEquals(false, has())
        assertFalse(listed("getpurchases").containsKey(token))
        // Once consumed, the same token fails either way.
        assertEquals("failure", consume(token, true).get("result"))
        assertEquals("failure", consume(token, false).get("result"))
        val missing = consume(null, true)
        assertEquals("failure", missing.get("result"))
        // A null purchase token fails before the store is asked, with this message.
        assertEquals("missing inputs", missing.get("message"))
    }
}
