// Stand-in for Google Play Billing's BillingClientStateListener, not the real one: told when setup ends.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
