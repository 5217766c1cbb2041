// Stand-in for the Facebook SDK's com.facebook.LoginStatusCallback, not the real one: the answer
// to an express login check.
package com.facebook;

public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
