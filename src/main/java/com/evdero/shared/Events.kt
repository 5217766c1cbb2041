package com.evdero.shared

/**
 * The page listens for an event by name through events.listenforevent; every firing of that event
 * answers each listening call with the event's data.
 */
object Events {
    private val listeners = HashMap<String, MutableList<JSCall>>()

    @JvmStatic
    fun listenForEvent(c: JSCall) {
        val name = c.getString("event", "")
        synchronized(listeners) {
            listeners.getOrPut(name) { ArrayList() }.add(c)
        }
    }

    @JvmStatic
    fun fireEvent(name: String, data: Map<String, *>?) {
        val calls = synchronized(listeners) { listeners[name]?.toList() } ?: return
        for (c in calls) {
            c.done(data ?: emptyMap<String, Any?>())
        }
    }
}
