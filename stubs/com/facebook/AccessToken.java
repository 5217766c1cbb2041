// Stand-in for the Facebook SDK's com.facebook.AccessToken, not the real one: a token for one user
// of one app; the current token is kept in the SDK's own SharedPreferences until it is cleared.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    /**
     * The real constructor rejects an empty token, app id or user id and reads null permissions as
     * an empty set; here the values are stored as given, and null permissions throw
     * NullPointerException.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** Null when no one is logged in or the SDK is not initialized. */
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String stored = prefs == null ? null : prefs.getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            JSONArray list = json.getJSONArray("permissions");
            Set<String> permissions = new HashSet<>();
            for (int i = 0; i < list.length(); i++) {
                permissions.add(list.getString(i));
            }
            return new AccessToken(json.getString("token"), json.getString("application_id"),
                    json.getString("user_id"), permissions);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Null clears the stored token. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (accessToken == null) {
            prefs.edit().remove(KEY).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("token", accessToken.token);
            json.put("application_id", accessToken.applicationId);
            json.put("user_id", accessToken.userId);
            json.put("permissions", new JSONArray(accessToken.permissions));
            prefs.edit().putString(KEY, json.toString()).apply();
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
