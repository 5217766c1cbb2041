/*
 * One parsed page message, with its raw JSON text and success flag.
 */
package com.evdero.baseutils

data class Consent(val cmd: String, val tcData: TcData, val tcDataJSON: String, val success: Boolean)
