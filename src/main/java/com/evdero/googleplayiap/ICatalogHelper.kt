package com.evdero.googleplayiap

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.evdero.shared.JSCall
import org.json.JSONException

/**
 * Builds the store catalog for the page from the iapConfig of a call.
 */
interface ICatalogHelper {
    @Throws(JSONException::class)
    fun getCatalog(c: JSCall, activity: Activity, billingClient: BillingClient): HashMap<String, ProductDetails>
}
