/*
 * Gives script calls typed access to the private SharedPreferences of the calling activity, so
 * values written through one activity are not seen from another. Setters write one key and commit
 * without replying. Getters reply with the value, or the type's zero default, plus keyFound
 * telling whether the key exists. A missing "key" argument maps to the empty-string key.
 */
package com.evdero.golddigger;

import com.evdero.shared.JSCall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Preferences {
    
    private static final String name = "preferences";
    
    public static void setBool( JSCall jsCall, Activity activity ) {
        
        // commit writes synchronously before returning; its success flag is discarded and no reply
        // is sent.
        activity.getPreferences( Context.MODE_PRIVATE )
            .edit()
            .putBoolean(jsCall.getString("key", ""), jsCall.getBool("value", false))
            .commit();
        
    }
    
    public static void setInt( JSCall jsCall, Activity activity ) {
        
        activity.getPreferences( Context.MODE_PRIVATE )
            .edit()
            .putInt(jsCall.getString("key", ""), jsCall.getInt("value", 0))
            .commit();
        
    }
    
    public static void setFloat( JSCall jsCall, Activity activity ) {
        
        activity.getPreferences( Context.MODE_PRIVATE )
            .edit()
            .putFloat(jsCall.getString("key", ""), jsCall.getFloat("value", 0))
            .commit();
        
    }
    
    public static void setString( JSCall jsCall, Activity activity ) {
        
        activity.getPreferences( Context.MODE_PRIVATE )
            .edit().putString(jsCall.getString("key", ""), jsCall.getString("value", ""))
            .commit();
        
    }
    
    public static void getBool( JSCall jsCall, Activity activity ) {
        
        HashMap<String,Object> ret = new HashMap<>();
        
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String key = jsCall.getString("key", "");
        
        // Example: an absent key gives result false and keyFound false, which tells it apart from
        // a stored false; a key holding another type makes getBoolean throw ClassCastException.
        ret.put("result", pref.getBoolean(key, false));
        ret.put("keyFound", pref.contains(key));
        
        jsCall.done( ret );
        
    }
    
    public static void getInt( JSCall jsCall, Activity activity ) {
        
        HashMap<String,Object> ret = new HashMap<>();
        
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String key = jsCall.getString("key", "");
        
        // A stored 0 and a missing key both give result 0; keyFound tells them apart.
        ret.put("result", pref.getInt(key, 0));
        ret.put("keyFound", pref.contains(key));
        
        jsCall.done( ret );
        
    }
    
    public static void getFloat( JSCall jsCall, Activity activity ) {
        
        HashMap<String,Object> ret = new HashMap<>();
        
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String key = jsCall.getString("key", "");
        
        ret.put("result", pref.getFloat(key, 0.0f));
        ret.put("keyFound", pref.contains(key));
        
        jsCall.done( ret );
        
    }
    
    public static void getString( JSCall jsCall, Activity activity ) {
        
        HashMap<String,Object> ret = new HashMap<>();
        
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        String key = jsCall.getString("key", "");
        
        // Goes through getStringSafe so that a key stored as a number or boolean still yields
        // text, where getString would throw.
        ret.put("result", getStringSafe(key, pref));
        ret.put("keyFound", pref.contains(key));
        
        jsCall.done( ret );
        
    }

    /**
     * Removing an absent key has no effect, and no reply is sent either way.
     */
    public static void remove(JSCall jsCall, Activity activity) {

        activity.getPreferences(Context.MODE_PRIVATE)
                .edit().remove(jsCall.getString("key", ""))
                .commit();

    }

    // Returns the stored value as a String even if it was saved with another type.
    private static String getStringSafe( String key, SharedPreferences preferences ) {
        
        // Scans the whole map from getAll for the key; if the key is missing or any exception is
        // thrown, the result is the empty string.
        try {
            Set<? extends Map.Entry<String,?>> set = preferences.getAll().entrySet();
            for (Map.Entry<String, ?> entry : set) {
                if (entry.getKey().equals(key)) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        return (String) value;
                    }
                    Log.w("Preferences", "Asking for String, but stored was: " + value.getClass());
                    // Example: a stored float 1.5 is returned as "1.5" and a stored true as
                    // "true".
                    return value.toString();
                }
            }
        } catch( Exception ignore ) { ignore.printStackTrace(); }
        return "";
        
    }
}
