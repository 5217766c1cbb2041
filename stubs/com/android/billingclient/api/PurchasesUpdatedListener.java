// Stand-in for Google Play Billing's PurchasesUpdatedListener, not the real one: told how a purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    // purchases is null when the flow ended without a purchase.
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
