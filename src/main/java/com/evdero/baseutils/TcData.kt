/*
 * Serializable TC data holding only the event status that ConsentWebView acts on.
 */
package com.evdero.baseutils

import kotlinx.serialization.Serializable

@Serializable
data class TcData(
    val eventStatus: String,
    )
