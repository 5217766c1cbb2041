/*
 * Gson binding target for iapConfig: catalog entries by key, plus free-form options.
 */
package com.evdero.googleplayiap

data class IAPProviderConfig(val catalog : HashMap<String, IAPMobileStoreCatalogProduct>?, val options : HashMap<String, Any>)
