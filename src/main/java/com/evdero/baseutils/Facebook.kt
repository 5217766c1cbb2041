package com.evdero.baseutils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.evdero.shared.Events
import com.evdero.shared.JSCall
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.LoginStatusCallback
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.gamingservices.GamingPayload
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import org.json.JSONException
import org.json.JSONObject

/**
 * The facebook.* calls of the page. Every call with a JSCall answers it once, with "result" and
 * what the SDK gave back.
 */
object Facebook {
    private const val FACEBOOK_APP_PACKAGE = "com.facebook.katana"
    // the intent extra the game payload comes in
    private const val PAYLOAD_EXTRA = "payload"

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var payloadApplication: Application? = null

    private var interstitial: InterstitialAd? = null
    // the show call answered when the shown interstitial is closed
    private var interstitialShowCall: JSCall? = null

    /**
     * Sets the SDK up with R.string.facebook_app_id; false when it can't.
     */
    fun init(application: Application): Boolean {
        FacebookSdk.setApplicationId(application.getString(R.string.facebook_app_id))
        try {
            FacebookSdk.sdkInitialize(application)
        } catch (e: FacebookException) {
            return false
        }
        watchPayloads(application)
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * "permissions": comma-separated, public_profile when absent.
     */
    fun login(c: JSCall, activity: Activity) {
        val permissions = c.getString("permissions", "public_profile").split(",")
            .map { it.trim() }.filter { it.isNotEmpty() }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                c.done("result", true,
                    "token", result.accessToken.token,
                    "userId", result.accessToken.userId,
                    "granted", result.recentlyGrantedPermissions.sorted().joinToString(","),
                    "declined", result.recentlyDeniedPermissions.sorted().joinToString(","))
            }

            override fun onCancel() {
                c.done("result", false, "message", "Login cancelled")
            }

            override fun onError(error: FacebookException) {
                c.done("result", false, "message", error.message)
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * facebook.tokenavailable: whether a logged-in user can be had without a login dialog.
     */
    fun checkExpressLogin(c: JSCall, activity: Activity) {
        LoginManager.getInstance().retrieveLoginStatus(activity, object : LoginStatusCallback {
            override fun onCompleted(accessToken: AccessToken) {
                c.done("result", true, "token", accessToken.token, "userId", accessToken.userId)
            }

            override fun onFailure() {
                c.done("result", false, "message", "No token available")
            }

            override fun onError(exception: Exception) {
                c.done("result", false, "message", exception.message)
            }
        })
    }

    fun getAuthToken(c: JSCall) {
        val token = AccessToken.getCurrentAccessToken()
        if (token == null) {
            c.done("result", false, "message", "Not logged in")
        } else {
            c.done("result", true, "token", token.token, "userId", token.userId,
                "permissions", token.permissions.sorted().joinToString(","))
        }
    }

    /**
     * The user id of the logged-in user for this app's id.
     */
    fun getFbAccountUserIdForAppId(c: JSCall) {
        if (!FacebookSdk.isInitialized()) {
            c.done("result", false, "message", "Facebook is not initialized")
            return
        }
        val token = AccessToken.getCurrentAccessToken()
        if (token == null || token.applicationId != FacebookSdk.getApplicationId()) {
            c.done("result", false, "message", "Not logged in")
        } else {
            c.done("result", true, "userId", token.userId)
        }
    }

    /**
     * "path" (default "me"), "method" (GET, POST or DELETE; GET by default), "params" (a JSON
     * object whose values are sent as text). Answers "response", the JSON object the Graph API
     * gave, or "message" and "code" of its error.
     */
    fun graphAPI(c: JSCall) {
        if (!FacebookSdk.isInitialized()) {
            c.done("result", false, "message", "Facebook is not initialized")
            return
        }
        val params = Bundle()
        val json = try {
            c.getJSONObject("params")
        } catch (e: JSONException) {
            JSONObject()
        }
        for (key in json.keys()) {
            params.putString(key, json.get(key).toString())
        }
        val method = when (c.getString("method", "GET").uppercase()) {
            "POST" -> HttpMethod.POST
            "DELETE" -> HttpMethod.DELETE
            else -> HttpMethod.GET
        }
        GraphRequest(AccessToken.getCurrentAccessToken(), c.getString("path", "me"), params, method) { response ->
            val error = response.error
            if (error != null) {
                c.done("result", false, "message", error.errorMessage, "code", error.errorCode)
            } else {
                c.done("result", true, "response", response.getJSONObject())
            }
        }.executeAsync()
    }

    /**
     * "url": the link to share. Answers the "postId" of the post.
     */
    fun shareLink(c: JSCall, activity: Activity) {
        val url = c.getString("url", "")
        val builder = ShareLinkContent.Builder()
        if (url.isNotEmpty()) {
            builder.setContentUrl(Uri.parse(url))
        }
        val dialog = ShareDialog(activity)
        dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                c.done("result", true, "postId", result.postId)
            }

            override fun onCancel() {
                c.done("result", false, "message", "Share cancelled")
            }

            override fun onError(error: FacebookException) {
                c.done("result", false, "message", error.message)
            }
        })
        dialog.show(builder.build())
    }

    fun facebookAppAvailable(c: JSCall, activity: Activity) {
        val installed = try {
            activity.packageManager.getPackageInfo(FACEBOOK_APP_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        c.done("result", installed)
    }

    /**
     * "placementid": the Audience Network placement. Answers when the ad has loaded or failed.
     * A new init drops the previous ad.
     */
    fun interstitialInit(c: JSCall, activity: Activity) {
        interstitial?.destroy()
        val ad = InterstitialAd(activity, c.getString("placementid", ""))
        interstitial = ad
        val listener = object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad) {
                c.done("result", true, "placementId", ad.placementId)
            }

            override fun onError(ad: Ad, adError: AdError) {
                c.done("result", false, "message", adError.errorMessage, "code", adError.errorCode)
            }

            override fun onInterstitialDisplayed(ad: Ad) {}

            override fun onInterstitialDismissed(ad: Ad) {
                interstitialShowCall?.done("result", true, "event", "dismissed")
                interstitialShowCall = null
            }

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        }
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
    }

    /**
     * Answers once the user has closed the ad, or at once when none is loaded.
     */
    fun interstitialShow(c: JSCall) {
        val ad = interstitial
        if (ad == null || !ad.isAdLoaded) {
            c.done("result", false, "message", "No interstitial loaded")
            return
        }
        interstitialShowCall = c
        ad.show()
    }

    /**
     * Answers whether there was an ad to release.
     */
    fun interstitialRelease(c: JSCall) {
        val ad = interstitial
        ad?.destroy()
        interstitial = null
        interstitialShowCall = null
        c.done("result", ad != null)
    }

    // Registered once per application: a payload in the intent of a GameDelegate activity is
    // handed over when it starts or resumes.
    private fun watchPayloads(application: Application) {
        if (payloadApplication === application) {
            return
        }
        payloadApplication = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = handOverPayload(activity)
            override fun onActivityResumed(activity: Activity) = handOverPayload(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Before the first resize the payload waits in the delegate for onPayload; after it, onPayload
     * fires at once. The extra is removed so it is handed over only once.
     */
    private fun handOverPayload(activity: Activity) {
        val delegate = activity as? GameDelegate ?: return
        val intent = activity.intent ?: return
        GamingPayload.loadPayloadFromIntent(intent)
        val payload = GamingPayload.getPayload() ?: return
        intent.removeExtra(PAYLOAD_EXTRA)
        @Suppress("UNCHECKED_CAST")
        val map = try {
            JSCall.toMap(JSONObject(payload)) as Map<String, Any>
        } catch (e: JSONException) {
            return
        }
        if (delegate.hasResizeHappenned()) {
            Events.fireEvent("onPayload", map)
        } else {
            delegate.setFBPayload(map)
        }
    }
}
