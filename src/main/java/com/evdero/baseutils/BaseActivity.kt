/*
 * Hosts a web game in an Android activity. It serves the packaged assets from a local NanoHTTPD
 * server on the first free port at or above a configured start, loads index.html into a browser
 * view, and bridges JavaScript calls to native plugins. Messages arrive in gotMessage as "json1:"
 * plus JSON, become a JSCall and are dispatched by name in processJavascriptMessage; replies go
 * back by running sdkBridge.callResult in the page. The browser replaces the image view only once
 * the page has asked for showgame and a polling timer has seen the browser view change size.
 * Lifecycle callbacks are forwarded to the plugins and raised as events for the page.
 */
package com.evdero.baseutils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evdero.admob.banner.GoogleBannerAds
import com.evdero.admob.configuration.GoogleAdsConfiguration
import com.evdero.admob.interstitial.GoogleInterstitialAds
import com.evdero.admob.rewarded.GoogleVideoRewardAds
import com.evdero.golddigger.GooglePlay
import com.evdero.golddigger.GooglePlayGameServices
import com.evdero.golddigger.Preferences
import com.evdero.googleplayiap.IAPProvider
import com.evdero.shared.Android
import com.evdero.shared.Events
import com.evdero.shared.JSCall
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ServerSocket
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity(), GameDelegate {
    abstract var channel : String

    /**
     * Overridden in onCreate by the frvr_game_port string when it parses as an Int, then raised
     * one by one until a ServerSocket can bind it, so 19842 busy gives 19843.
     */
    var portNumber = 19842 // start number, increased until a free port is found
    /**
     * Read from the frvr_sdk_bridge string; every reply is sent as
     * "<sdkBridge>.callResult('json1:...')", so it must name a script object that has callResult.
     */
    var sdkBridge : String = ""
    /**
     * Created in browserReady; it stays null until then, hence the safe calls in the lifecycle
     * methods.
     */
    var browser: BaseBrowser? = null
    /**
     * Created in onCreate and used with !! by consent.show, so that message relies on onCreate
     * having run.
     */
    var consentManager: ConsentManager? = null

    // the permission result is not used
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
    ) { _: Boolean ->
    }

    /**
     * Requests POST_NOTIFICATIONS only on API 33 and above and only when it is not yet granted;
     * older versions grant it at install, so nothing is asked there.
     */
    private fun askNotificationPermission() {
        // only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }


    /**
     * Sets up the layout and system bars, the optional Facebook SDK, the local web server and the
     * resize-polling timer, then creates the browser. The timer runnable must exist before
     * browserReady, which posts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        askNotificationPermission()

        val decorView = window.decorView
        supportActionBar?.hide()

        // From API 31 the system bars are hidden and the frame's top padding tracks the system bar
        // top inset; older versions clear the UI flags and let the frame fit the system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val controller = decorView.windowInsetsController
            controller?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
            controller?.hide(WindowInsets.Type.systemBars())
            findViewById<View>(R.id.frame).setOnApplyWindowInsetsListener { view, insets ->
                val topInset = insets.getInsets(WindowInsets.Type.systemBars()).top
                view.setPadding(view.paddingLeft, topInset, view.paddingRight, view.paddingBottom)
                // Returning the insets unconsumed lets child views receive them as well.
                insets
            }
        } else {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = 0
            findViewById<View>(R.id.frame).fitsSystemWindows = true
        }

        consentManager = ConsentManager(this, R.id.frame)

        // A blank or non-numeric value, or one too large for an Int, keeps the default port.
        if (isNumeric(getString(R.string.frvr_game_port))) {
            portNumber = getString(R.string.frvr_game_port).toInt()
        }

        sdkBridge = getString(R.string.frvr_sdk_bridge)

        val fbAppId = getString(R.string.facebook_app_id)
        // An empty app id disables every gated facebook.* message, which then answer result false.
        // With an id set, availability is marked whether or not init succeeds; a failed init is
        // only reported through trackError.
        if (fbAppId.isNotEmpty()) {
            if (!Facebook.init(this.application)) {
                Android.trackError("Failed to initialize Facebook")
            }
            isFbAvailable = true
        }


        // Probes ports upward from portNumber; the page URL built in browserReady uses the port
        // found here.
        while (!isLocalPortFree(portNumber)) {
            portNumber++
        }

        // A failed start is only printed, and the page is still loaded from the same port.
        try {
            WebServer(this.applicationContext, portNumber).start()
        } catch ( e : IOException) {
            e.printStackTrace()
        }

        this.timerHandler = Handler(this.mainLooper)
        // Polls the browser view size every 100 ms on the main looper until it differs from the
        // initial size recorded in browserReady. When it differs, it marks the resize, tries to
        // show the browser, and raises any pending payload to the page as onPayload.
        this.timerRunnable = object : Runnable {
            override fun run () {
                var width = 0
                var height = 0

                if( this@BaseActivity.browser?.view != null ) {
                    width = this@BaseActivity.browser?.view!!.width
                    height = this@BaseActivity.browser?.view!!.height

                }

                // If the browser view is still null, the size reads 0 by 0. That counts as
                // unchanged only when the recorded initial size was also 0 by 0.
                if( this@BaseActivity.initialWebWidth == width &&
                    this@BaseActivity.initialWebHeight == height ) {
                    // Re-posting itself keeps the poll going; nothing is posted once the size has
                    // changed.
                    this@BaseActivity.timerHandler!!.postDelayed(this, 100)
                } else {

                    resizeHappened = true
                    showBrowser()

                    // FRVR.onPayload callback raised here
                    if( pendingFBPayloadForWebView != null ) {
                            Events.fireEvent("onPayload", pendingFBPayloadForWebView)
                            // Cleared after firing so the payload is delivered once.
                            pendingFBPayloadForWebView = null;
                    }
                }

            }
        }

        browserReady()

    }


    /**
     * Stops the resize poll and drops the handler. Leaving it null is what lets onResume tell that
     * the poll needs restarting.
     */
    override fun onPause() {
        super.onPause()
        if(this.timerHandler != null ) {
            this.timerHandler!!.removeCallbacks(this.timerRunnable!!)
            this.timerHandler = null
        }
        this.browser?.onPause()
        Events.fireEvent("onPause", null)
    }


    /**
     * Restarts the resize poll if no resize has been seen yet, then reads the extras of the intent
     * that started the activity.
     */
    override fun onResume() {
        super.onResume()

        if(!this.resizeHappened) {
            if (this.timerRunnable != null && this.timerHandler == null) {
                this.timerHandler = Handler(this.mainLooper)
                this.timerHandler!!.postDelayed(this.timerRunnable!!, 0)
            }
        }
        this.browser?.onResume()

        // A notification code in the launch intent is raised to the page as a localNotification
        // event carrying that code.
        val code = intent.getStringExtra("ncode")
        if (code != null) {
            val eventData = HashMap<String, Any>()
            eventData["code"] = code
            Events.fireEvent("localNotification", eventData)
        }

        // Set by android.handledeath when the activity relaunches itself. The extra is removed so
        // a later resume does not report it again, and the error is tracked after 30 * 1000 =
        // 30000 ms.
        val crashReason = intent.getStringExtra(CRASH_REASON)
        if (crashReason != null) {
            intent.removeExtra(CRASH_REASON)
            val handler = Handler(mainLooper)
            val runnable = Runnable {
                Android.trackError(crashReason)
            }
            handler.postDelayed(runnable, 30*1000)
        }
    }


    override fun onStart() {
        super.onStart()
        GooglePlay.onStart()
        Events.fireEvent("onStart", null)
    }

    override fun onStop() {
        super.onStop()
        GooglePlay.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        IAPProvider.onDestroy()
    }


    /**
     * Forwards activity results to Google Play and in-app billing, and to Facebook only when it
     * was set up in onCreate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GooglePlay.onActivityResult(requestCode, resultCode, data)
        IAPProvider.onActivityResult()

        if( isFbAvailable ) {
            Facebook.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * An empty map means a payload is pending, so the resize timer fires onPayload with no
     * entries; null means none is pending.
     */
    override fun initFBPayload() {
        pendingFBPayloadForWebView = HashMap()
    }

    override fun setFBPayload(payload: Map<String, Any>) {
        pendingFBPayloadForWebView = payload
    }

    override fun hasResizeHappenned() : Boolean {
        return resizeHappened
    }

    override fun getFBPayload(): Map<String, Any>? {
        return pendingFBPayloadForWebView
    }

    /**
     * Drops any pending payload so the resize timer raises no onPayload.
     */
    override fun invalidadeFBPayload() {
        pendingFBPayloadForWebView = null
    }

    /**
     * Does not call super, so the system back action never closes the activity by itself; the page
     * receives onBackPressed and may reply with android.dobackpress.
     */
    override fun onBackPressed() {
        Events.fireEvent("onBackPressed", null)
    }

    /**
     * Hides the system UI again each time the window regains focus, passing "car" or "" from
     * isAAOS.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            Android.hideSystemUI(this, this.isAAOS())
        }
    }

    /**
     * Browser view size seen in browserReady, capped at 201; -1 until then.
     */
    var initialWebWidth = -1
    var initialWebHeight = -1
    var isFbAvailable = false

    /**
     * Both flags must be true before showBrowser makes the browser visible. One is set by the
     * resize timer, the other by the showgame message, in either order.
     */
    var resizeHappened = false
    var showGameHappened = false
    var pendingFBPayloadForWebView: Map<String, Any>? = null

    /**
     * Null while the activity is paused and after showBrowser has run; onResume only recreates it
     * while the runnable is still set.
     */
    var timerHandler: Handler? = null
    var timerRunnable: Runnable? = null

    /**
     * Uses Int parsing, so "08" and "-5" pass, while "", " 19842" and "99999999999" fail.
     */
    private fun isNumeric(toCheck: String): Boolean {
        return try {
            toCheck.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Creates the browser, records its starting size, starts the resize poll and loads index.html
     * from the local server with the device query parameters.
     */
    private fun browserReady() {
        this.browser = WebViewBrowser(this)

        // Capping at 201 means any view already wider or taller than 201 px differs on the first
        // poll. For example, a width of 1080 is stored as 201, and the timer then sees 1080, which
        // is not 201, and records a resize at once.
        this.initialWebWidth = this.browser!!.view.width.coerceAtMost(201)
        this.initialWebHeight = this.browser!!.view.height.coerceAtMost(201)

        val timerHandler = this.timerHandler
        val timerRunnable = this.timerRunnable
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.postDelayed(timerRunnable, 0)
        }

        val locale = getString(R.string.jsLocale)
        val browserType = getPreferences(Context.MODE_PRIVATE).getString("browserType", "")
        // Any channel other than "google_play" is reported to the page as the samsung store.
        val androidStore: String = if(this.channel == "google_play") "google" else "samsung"
        val isAAOS = this.isAAOS()
        val isChromeOS = isChromeOSDevice()

        val url = "http://127.0.0.1:$portNumber/index.html?locale=$locale&browserType=$browserType&androidStore=$androidStore&aaos=$isAAOS&isChromeOSDevice=$isChromeOS";
        this.browser?.loadUrl(url);
    }

    /**
     * Binding and closing a ServerSocket only shows the port was free at that moment.
     */
    private fun isLocalPortFree(port: Int): Boolean {
        return try {
            ServerSocket(port).close()
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Returns a string rather than a Boolean because it is sent as the aaos query value and
     * compared with "car".
     */
    private fun isAAOS(): String {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            return "car"
        }

        return ""
    }

    /**
     * Runs once both showgame and a resize have happened. Clearing the timer fields ensures
     * onResume never restarts the poll afterwards.
     */
    private fun showBrowser() {
        if(showGameHappened && resizeHappened ) {
            this.timerHandler = null
            this.timerRunnable = null

            val runnable = Runnable {
                this.browser?.view?.visibility = View.VISIBLE
                val layout = this.findViewById<ConstraintLayout>(R.id.frame)
                val imageView = findViewById<View>(R.id.imageView)

                // the image view may already be gone
                if( layout != null && imageView != null ) {
                    layout.removeView(this.findViewById(R.id.imageView))
                }
            }

            // The visibility and view removal are posted to the UI thread because showgame can
            // reach here through the message dispatch.
            this.runOnUiThread(runnable)
        }
    }

    /**
     * Splits the message at its first colon into kind and payload, so "json1:{"a":"b:c"}" keeps
     * the colon inside the JSON. Messages without a colon or with another kind are ignored.
     */
    @Throws(JSONException::class)
    fun gotMessage(message: String) {
        val indexOfColon = message.indexOf(":")
        if( indexOfColon != -1 ) {
            val kind: String = message.substring(0, indexOfColon)
            val payload: String = message.substring(indexOfColon + 1)

            if ("json1" == kind) {
                val parameters: MutableMap<String,Any?> = HashMap()

                var json: JSONObject? = null
                // Invalid JSON is swallowed, which leaves the parameters empty, so no _method is
                // found and nothing is dispatched.
                try {
                    json = JSONObject(payload)
                } catch (e : Exception) {
                }

                if (json != null) {
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            parameters[key] = json.get(key)
                        } catch (e : JSONException) {
                        }
                    }
                }

                val method = parameters["_method"]

                // The completion lambda receives the result map from the plugin. It echoes the
                // request's _callback, then copies each result entry, so a result key named
                // _callback overwrites the echoed one.
                if (method is String) {
                    this.processJavascriptMessage(
                        JSCall(
                            method,
                            parameters
                        ) {
                            val callback = parameters["_callback"]
                            val reply = JSONObject()
                            try {
                                reply.put("_callback", callback)
                            } catch (e: JSONException) {
                            }
                            for ((k, v) in it) {
                                try {
                                    reply.put(k, v)
                                } catch (e: JSONException) {
                                }
                            }

                            val messageForJS = reply.toString()
                            // Backslashes are escaped before single quotes so the JSON can sit
                            // inside a single-quoted JS string. For example, it's becomes it\'s.
                            // In the other order, the backslash just added before each quote would
                            // be doubled as well.
                            val messageForJSReplaced =
                                messageForJS.replace("\\", "\\\\").replace("'", "\\'")
                            val jsToRun = "${this.sdkBridge}.callResult('json1:$messageForJSReplaced')"

                            this.browser?.executeJavascript(jsToRun)
                        })
                }
            }
        }
    }

    /**
     * Dispatches on the exact method name, which is case-sensitive and mixes cases, such as
     * "facebook.getFbAccountUserIdForAppId". Names with no branch are ignored and get no reply.
     */
    @Throws(JSONException::class)
    fun processJavascriptMessage(c: JSCall) {
        val method = c.method
        if(method != null) {
            when(method) {
                "preferences.setbool" -> Preferences.setBool(c, this)
                "preferences.getbool" -> Preferences.getBool(c, this)
                "preferences.setstring" -> Preferences.setString(c, this)
                "preferences.getstring" -> Preferences.getString(c, this)
                "preferences.setint" -> Preferences.setInt(c, this)
                "preferences.getint" -> Preferences.getInt(c, this)
                "preferences.setfloat" -> Preferences.setFloat(c, this)
                "preferences.getfloat" -> Preferences.getFloat(c, this)
                "preferences.remove" -> Preferences.remove(c, this)
                "showgame" -> showGame()
                "facebook.login" -> {
                    // When Facebook was not set up, each gated facebook message replies result
                    // false at once instead of calling the SDK.
                    if(isFbAvailable) {
                        Facebook.login(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.logout" -> {
                    if(isFbAvailable) {
                        Facebook.logout()
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.interstitialinit" -> {
                    if(isFbAvailable) {
                        Facebook.interstitialInit(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.interstitialshow" -> {
                    if(isFbAvailable) {
                        Facebook.interstitialShow(c)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.interstitialrelease" -> {
                    if(isFbAvailable) {
                        Facebook.interstitialRelease(c)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.facebookAppAvailable" -> {
                    if(isFbAvailable) {
                        Facebook.facebookAppAvailable(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebookevents.log" -> {
                    if(isFbAvailable) {
                        FacebookEvent.logCustomEvent(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.sharelink" -> {
                    if(isFbAvailable) {
                        Facebook.shareLink(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "googleplaygames.showleaderboard" -> {
                    GooglePlayGameServices.showLeaderboard(c, this)
                }
                "googleplaygames.submitscore" -> {
                    GooglePlayGameServices.submitScore(c)
                }
                "facebook.graphapi" -> {
                    Facebook.graphAPI(c)
                }
                "facebook.getauthtoken" -> {
                    if(isFbAvailable) {
                        Facebook.getAuthToken(c)
                    } else {
                        c.done("result", false)
                    }
                }
                "facebook.getFbAccountUserIdForAppId" -> {
                    Facebook.getFbAccountUserIdForAppId(c)
                }
                "facebook.tokenavailable" -> {
                    if(isFbAvailable) {
                        Facebook.checkExpressLogin(c, this)
                    } else {
                        c.done("result", false)
                    }
                }
                "events.listenforevent" -> {
                    Events.listenForEvent(c)
                }
                "androidnotifications.requestnotificationpermission" -> {
                    AndroidNotifications.requestPermissions(c, this)
                }
                "androidnotifications.schedulelocalnotification" -> {
                    AndroidNotifications.scheduleLocalNotification(c, this)
                }
                "androidnotifications.unschedulelocalnotification" -> {
                    AndroidNotifications.cancelLocalNotification(c, this)
                }
                "androidnotifications.cancelalllocalnotifications" -> {
                    AndroidNotifications.cancelAllLocalNotifications(this)
                }
                "googleplay.initialize" -> {
                    GooglePlay.initialize(c, this)
                }
                "googlemobileadsbanner.configure" -> {
                    GoogleBannerAds.load(c, this, R.id.frame,  R.id.fullscreen_content_web)
                }
                "googlemobileadsbanner.show" -> {
                    GoogleBannerAds.show(c, this)
                }
                "googlemobileadsbanner.hide" -> {
                    GoogleBannerAds.hide(c, this)
                }
                "googlemobileadsbanner.load" -> {
                    GoogleBannerAds.load(c, this, R.id.frame,  R.id.fullscreen_content_web)
                }
                "googleads.getidfa" -> {
                    GoogleAdsConfiguration.getIDFA(c, this)
                }
                "googleads.configure" -> {
                    GoogleInterstitialAds.interstitialInit(c, this)
                }
                "googlemobileadsinterstitial.interstitialinit" -> {
                    GoogleInterstitialAds.interstitialInit(c, this)
                }
                "googlemobileadsinterstitial.interstitialshow" -> {
                    GoogleInterstitialAds.interstitialShow(c, this)
                }
                "googlemobileadsinterstitial.interstitialrelease" -> {
                    GoogleInterstitialAds.interstitialRelease()
                }
                "googlemobileadsinterstitial.configure" -> {
                    GoogleAdsConfiguration.configure(c, this)
                }
                "googlemobileadsinterstitial.getidfa" -> {
                    GoogleAdsConfiguration.getIDFA(c, this)
                }
                "googlemobileadsreward.rewardinit" -> {
                    GoogleVideoRewardAds.rewardVideoInit(c, this)
                }
                "googlemobileadsreward.configure" -> {
                    GoogleAdsConfiguration.configure(c, this)
                }
                "googlemobileadsreward.rewardshow" -> {
                    GoogleVideoRewardAds.rewardVideoShow(c, this)
                }
                "googlemobileadsreward.rewardshowforce" -> {
                    GoogleVideoRewardAds.rewardVideoShow(c, this)
                }
                "android.getcountry" -> {
                    Android.getCountry(c, this)
                }
                "android.openurl" -> {
                    Android.openURL(c, this)
                }
                "android.handledeath" -> {
                    // Relaunches this same activity class with the crash reason as an extra, then
                    // finishes the current one; the new instance reports the reason from onResume.
                    val intent = Intent(this, javaClass)
                    intent.putExtra(CRASH_REASON, "WebGL context lost.")
                    startActivity(intent)
                    finish()
                }
                "android.dobackpress" -> {
                    this.doBackPress(c)
                }
                "android.firstInstall" -> {
                    this.isFirstInstall(c)
                }
                "googleinappbilling.initialize" ->
                    IAPProvider.initialize(c, this)
                "googleinappbilling.configure" ->
                    IAPProvider.configure(c, this)
                "googleinappbilling.buyproduct" ->
                    IAPProvider.buyProduct(c)
                "googleinappbilling.consumeproduct" ->
                    IAPProvider.consumeProduct(c)
                "googleinappbilling.hasproduct" ->
                    IAPProvider.hasProduct(c)
                "googleinappbilling.requestproductdata" ->
                    IAPProvider.requestProductData(c)
                "googleinappbilling.restorepurchases" ->
                    IAPProvider.getPurchases(c)
                "googleinappbilling.getpurchases" ->
                    IAPProvider.getPurchases(c)
                "android.sharelink" ->
                    if(this.isAAOS() == "car" && channel == "google_play") {
                        Android.openURL(c, this)
                    } else {
                        Android.shareLink(c, this)
                    }
                "rate.canShowRate" -> {
                    // The google_play channel uses the Google rating plugin; every other channel
                    // uses the Android rating calls.
                    if( this.channel  == "google_play" ) {
                        GoogleRateGamePlugin.initialize(c, this)
                    } else {
                        Android.canShowRate(c, this)
                    }
                }
                "rate.showRate" -> {
                    if(this.channel == "google_play") {
                        GoogleRateGamePlugin.show(c, this)
                    } else {
                        Android.showRate(c, this)
                    }
                }
                "consent.show" -> {
                    // Posted to the UI thread because the consent UI is shown on the frame view.
                    this.runOnUiThread {
                        this.consentManager!!.show()
                    }
                }

                "android.switchbrowser" -> {
                }
            }
        }

    }

    /**
     * NOT_FIRST_RUN defaults to true. The first call finds true, stores false and replies true;
     * every later call finds false and replies false.
     */
    private fun isFirstInstall(c: JSCall) {
        val prefs: SharedPreferences = getPreferences(MODE_PRIVATE)
        val notFirstRun: Boolean = prefs.getBoolean(NOT_FIRST_RUN, true)

        // tell the javascript whether this is a first install
        if(!notFirstRun) {
            c.done("result", false)
        } else {
            val editor = prefs.edit()
            editor.putBoolean(NOT_FIRST_RUN, false).apply()
            c.done("result", true)
        }
    }

    /**
     * With type "ShowModal", shows a dialog using the texts from the page. Confirm closes the app;
     * the cancel button or dismissing the dialog replies playerAction "PlayerCancel". Any other
     * type closes the app at once.
     */
    private fun doBackPress(c: JSCall) {
        val type : String = c.getString("type", "")

        if(type == "ShowModal") {
            val titleTxt: String = c.getString("titleTxt", "")
            val msgTxt: String = c.getString("msgTxt", "")
            val confirmTxt: String = c.getString("confirmTxt", "")
            val cancelTxt: String = c.getString("cancelTxt", "")

            val build = AlertDialog.Builder(this)
            build.setTitle(titleTxt).setMessage(msgTxt)
            build.setPositiveButton(confirmTxt) { _, _ ->
                this.closeApp()
            }

            build.setNegativeButton(cancelTxt) { _, _ ->
                c.done("playerAction", "PlayerCancel")
            }

            build.setOnCancelListener {
                c.done("playerAction", "PlayerCancel")
            }

            build.create().show()
            // The return keeps the modal path from reaching the closeApp call below, so the app
            // stays open until the player chooses.
            return
        } else {
            this.closeApp()
        }

        this.closeApp()
    }

    /**
     * Posts finish to the UI thread because it can be reached from the message dispatch as well as
     * from dialog buttons.
     */
    private fun closeApp() {
        val runnable = Runnable {
            this.finish()
        }

        this.runOnUiThread(runnable)
    }


    /**
     * Marks the page as ready and shows the browser now if the resize has already been seen;
     * otherwise the resize timer shows it later.
     */
    private fun showGame() {
        this.showGameHappened = true
        this.showBrowser()
    }

    /**
     * Serves files from the app's assets folder over HTTP. The URL path without its leading slash
     * is used as the asset path.
     */
    private class WebServer(val context: Context, port: Int) : NanoHTTPD(port) {
        /**
         * Keyed by the extension including its dot; extensions not listed fall back to
         * "text/text".
         */
        private val mimeTypes: HashMap<String, String> = HashMap()

        init {
            mimeTypes[".html"] = "text/html"
            mimeTypes[".htm"] ="text/html"
            mimeTypes[".svg"] = "image/svg+xml"
            mimeTypes[".js"] = "text/javascript"
            mimeTypes[".png"] = "image/png"
            mimeTypes[".gif"] = "image/gif"
            mimeTypes[".jpg"] = "image/jpg"
            mimeTypes[".jpeg"] = "image/jpeg"
            mimeTypes[".mp3"] = "audio/mpeg3"
            mimeTypes[".css"] = "text/css"
            mimeTypes[".glb"] = "text/text"
            mimeTypes[".txt"] = "text/text"
            mimeTypes[".ttf"] = "application/octet-stream"
            mimeTypes[".wasm"] = "application/wasm"
        }

        override fun serve(session: IHTTPSession): Response {
            var uri = session.uri
            // A path ending in "/" is served as that folder's index.html, so "/" maps to
            // "index.html".
            if (uri.endsWith("/")) {
                uri += "index.html"
            }

            val resourceName = uri.substring(1)
            // The extension runs from the last dot anywhere in the path. For example,
            // "js/game.min.js" gives ".js", but "v1.2/data" gives ".2/data", which falls back to
            // text/text.
            val extStartIndex = resourceName.lastIndexOf(".")
            val ext = if (extStartIndex != -1) {
                resourceName.substring(extStartIndex)
            } else {
                ""
            }

            val mime = this.mimeTypes[ext] ?: "text/text"

            // Reads the whole asset into memory in 16384-byte chunks, then answers with its exact
            // length.
            try {
                val fis = this.context.assets.open(resourceName)
                val os = ByteArrayOutputStream()
                val buffer = ByteArray(16384)
                var len: Int
                fis.use {
                    while ((fis.read(buffer, 0, buffer.size).also { len = it }) != -1) {
                        os.write(buffer, 0, len)
                    }
                }
                os.flush()

                return newFixedLengthResponse(Response.Status.OK, mime, ByteArrayInputStream(os.toByteArray()), os.size().toLong())
            } catch (e: FileNotFoundException) {
                // A missing asset answers 404 with an empty body; any other read error is printed
                // and answered with 500 below.
                return newFixedLengthResponse(Response.Status.NOT_FOUND, mime, ByteArrayInputStream(byteArrayOf()), 0)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, mime, ByteArrayInputStream(byteArrayOf()), 0)
        }
    }

    companion object {
        const val TAG = "Wrapper"
        const val CRASH_REASON = "crash-reason"
        const val NOT_FIRST_RUN = "notFirstRun"

        /**
         * Matches the whole device name, so "eve_cheets" and "cheets_arm" match, but "mycheets"
         * does not.
         */
        private val ARC_DEVICE_PATTERN = Regex(".+_cheets|cheets_.+")

        @JvmStatic
        fun isChromeOSDevice(): Boolean {
            // Reports true only when Build.DEVICE matches the pattern; a null device reports
            // false.
            if (Build.DEVICE != null){
                return ARC_DEVICE_PATTERN.matches(Build.DEVICE)
            } else {
                return false
            }
        }
    }


}
