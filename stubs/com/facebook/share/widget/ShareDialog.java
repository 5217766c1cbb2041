// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog, not the real one. No
// dialog is shown: a share of content with a link completes with a post id made from the user id
// (0 when no one is logged in) and the link; content without a link fails. The outcome is posted
// on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> callback = this.callback;
        final Uri url = content.getContentUrl();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final String userId = accessToken == null ? "0" : accessToken.getUserId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (url == null) {
                callback.onError(new FacebookException("Must specify a link to share"));
            } else {
                callback.onSuccess(new Sharer.Result(userId + "_" + Integer.toUnsignedString(url.toString().hashCode())));
            }
        });
    }
}
