/*
 * Receives the billing client's setup result for the page's initialize call. On success it creates
 * the IAB object on the shared billingClient and stores it in IAPProvider.iab. It runs
 * consumePendingPurchases and answers success; otherwise it answers failure with the store's debug
 * message.
 */
package com.evdero.googleplayiap

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.evdero.shared.JSCall

/**
 * Answers the page's initialize call once the billing client is set up.
 */
class InitializeStateListener(private val activity: Activity, private val c: JSCall) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val iab = IAPProvider.IAB(IAPProvider.billingClient, activity)
            IAPProvider.iab = iab
            // consumePendingPurchases is started before the success answer is sent.
            iab.consumePendingPurchases()
            c.done("result", IAPProvider.IAB.RESPONSE_SUCCESS_CODE)
        } else {
            c.done("result", IAPProvider.IAB.RESPONSE_FAILURE_CODE, "message", billingResult.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        // A disconnect is only logged. The initialize call has already been answered or is left
        // unanswered.
        Log.d("InitializeStateListener", "Billing service disconnected")
    }
}
