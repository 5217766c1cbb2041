/*
 * Holds one catalog entry, both as read from the page's config and as sent back with store
 * pricing.
 */
package com.evdero.googleplayiap

data class IAPMobileStoreCatalogProduct (
    val label: String,
    val description: String,
    val storeId: String,
    val consumable: Boolean,
    val trackingName: String,
    val priceValue: String,
    val currencyCode: String,
    val concreteProduct: Any?,
    val localizedPrice: String
)
