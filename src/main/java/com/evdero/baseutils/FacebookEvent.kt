package com.evdero.baseutils

import android.app.Activity
import android.os.Bundle
import com.evdero.shared.JSCall
import com.facebook.appevents.AppEventsLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * facebookevents.log: a custom app event through the SDK's AppEventsLogger.
 */
object FacebookEvent {

    /**
     * "eventname": the event's name; "params": a JSON object of its parameters. Numbers stay
     * numbers, anything else is sent as text. Answers result false when the name is empty.
     */
    fun logCustomEvent(c: JSCall, activity: Activity) {
        val name = c.getString("eventname", "")
        if (name.isEmpty()) {
            c.done("result", false, "message", "Missing event name")
            return
        }
        val json = try {
            c.getJSONObject("params")
        } catch (e: JSONException) {
            JSONObject()
        }
        val params = Bundle()
        for (key in json.keys()) {
            when (val value = json.get(key)) {
                is Int -> params.putInt(key, value)
                is Long -> params.putLong(key, value)
                is Number -> params.putDouble(key, value.toDouble())
                else -> params.putString(key, value.toString())
            }
        }
        AppEventsLogger.newLogger(activity).logEvent(name, params)
        c.done("result", true, "eventName", name)
    }
}
