// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger, not the real one: it
// keeps each logged event in a queue (never sent) and logs it with android.util.Log, tag
// "AppEvents", as: event <name> <parameters as JSON> app=<app id> queued=<queue size>.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";
    private static final List<String> queue = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        JSONObject json = new JSONObject();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                try {
                    json.put(key, parameters.get(key));
                } catch (JSONException e) {
                    // a value JSON can't hold (NaN) is left out
                }
            }
        }
        String event = eventName + " " + json;
        synchronized (queue) {
            queue.add(event);
            Log.i(TAG, "event " + event + " app=" + FacebookSdk.getApplicationId() + " queued=" + queue.size());
        }
    }
}
