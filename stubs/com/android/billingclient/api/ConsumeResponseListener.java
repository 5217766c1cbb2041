// Stand-in for Google Play Billing's ConsumeResponseListener, not the real one: told the token's consume result.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
