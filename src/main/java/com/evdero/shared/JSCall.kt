package com.evdero.shared

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One call from the page: its method, its parameters, and the way back. done may run more than once
 * on one call (events, connection state); each run answers the page again.
 */
class JSCall(
    val method: String?,
    private val parameters: Map<String, Any?>,
    private val callback: (Map<String, Any?>) -> Unit
) {
    /**
     * Keys and values alternate: done("result", true, "message", "ok").
     */
    fun done(vararg keysAndValues: Any?) {
        val result = HashMap<String, Any?>()
        var i = 0
        while (i + 1 < keysAndValues.size) {
            result[keysAndValues[i].toString()] = keysAndValues[i + 1]
            i += 2
        }
        callback(result)
    }

    fun done(result: Map<String, *>) {
        callback(HashMap(result))
    }

    /**
     * An absent or null value gives the default; any other value is given as text.
     */
    fun getString(key: String, default: String): String {
        val value = parameters[key]
        return if (value == null || value == JSONObject.NULL) default else value.toString()
    }

    // JSON numbers arrive as Integer, Long or Double.
    fun getInt(key: String, default: Int): Int = (parameters[key] as? Number)?.toInt() ?: default

    fun getFloat(key: String, default: Float): Float = (parameters[key] as? Number)?.toFloat() ?: default

    fun getBool(key: String, default: Boolean): Boolean = parameters[key] as? Boolean ?: default

    /**
     * The object itself, or one written as JSON text.
     */
    @Throws(JSONException::class)
    fun getJSONObject(key: String): JSONObject {
        return when (val value = parameters[key]) {
            is JSONObject -> value
            is String -> JSONObject(value)
            else -> throw JSONException("No object for $key")
        }
    }

    companion object {
        /**
         * Nested objects become maps, arrays lists, and JSON null null.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun toMap(o: JSONObject): Map<String, Any?> {
            val map = HashMap<String, Any?>()
            for (key in o.keys()) {
                map[key] = fromJson(o.get(key))
            }
            return map
        }

        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
