/*
 * Tells whether a consent result came from page load or from user action.
 */
package com.evdero.baseutils

enum class ConsentTrigger {
    USER,
    LOAD
}
