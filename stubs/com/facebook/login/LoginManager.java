// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, not the real one. A login signs
// in the one local user of this app with exactly the permissions asked for, without any activity:
// the outcome is posted on the main looper. A RESULT_CANCELED activity result for the login
// request code that arrives before then cancels it. The token is kept until logOut.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoginStatusCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    // permissions of the login in progress, null when none is
    private Set<String> pending;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), this::onActivityResult);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Set<String> asked = new HashSet<>(permissions);
        pending = asked;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pending != asked) {
                return;
            }
            pending = null;
            String appId = FacebookSdk.getApplicationId();
            if (!FacebookSdk.isInitialized()) {
                if (callback != null) {
                    callback.onError(new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first."));
                }
                return;
            }
            // the local user's id is scoped to the app, as real user ids are
            String userId = Long.toString(100000000000000L + Integer.toUnsignedLong(appId.hashCode()));
            String token = "EAA" + Integer.toHexString((appId + userId + asked).hashCode())
                    + Long.toHexString(System.currentTimeMillis());
            AccessToken accessToken = new AccessToken(token, appId, userId, asked);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken, asked, Collections.emptySet()));
            }
        });
    }

    public void logOut() {
        pending = null;
        AccessToken.setCurrentAccessToken(null);
    }

    /** Completes with the kept token, or fails when no one is logged in. */
    public void retrieveLoginStatus(Context context, LoginStatusCallback responseCallback) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken != null) {
                responseCallback.onCompleted(accessToken);
            } else {
                responseCallback.onFailure();
            }
        });
    }

    private boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED || pending == null) {
            return false;
        }
        pending = null;
        if (callback != null) {
            callback.onCancel();
        }
        return true;
    }
}
