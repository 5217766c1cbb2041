// Stand-in for the Facebook SDK's com.facebook.GraphRequest, not the real one. It answers from the
// token alone: a GET of the token user's own node ("me" or its id) gives the fields id and name
// ("fields" parameter, both by default); any other node, field or method, or no token, gives an
// error like the Graph API's. The answer is posted on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    // the name of the one local user that a login signs in
    static final String LOCAL_USER_NAME = "Local User";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = respond();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse respond() {
        if (accessToken == null) {
            return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!path.equals("me") && !path.equals(accessToken.getUserId())) {
            return error(803, "OAuthException", "(#803) Some of the aliases you requested do not exist: " + path);
        }
        if (httpMethod != HttpMethod.GET) {
            return error(100, "GraphMethodException", "Unsupported " + httpMethod.name().toLowerCase() + " request.");
        }
        JSONObject json = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    json.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    json.put("name", LOCAL_USER_NAME);
                } else if (!field.isEmpty()) {
                    return error(100, "OAuthException", "(#100) Tried accessing nonexisting field (" + field + ") on node type (User)");
                }
            }
        } catch (JSONException e) {
            return error(1, "GraphMethodException", e.getMessage());
        }
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }
}
