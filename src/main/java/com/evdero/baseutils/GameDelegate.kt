package com.evdero.baseutils

/**
 * What the activity offers the parts that hand the game a payload: it is held until the first
 * resize, when onPayload fires with it.
 */
interface GameDelegate {
    fun initFBPayload()
    fun setFBPayload(payload: Map<String, Any>)
    fun hasResizeHappenned(): Boolean
    fun getFBPayload(): Map<String, Any>?
    fun invalidadeFBPayload()
}
