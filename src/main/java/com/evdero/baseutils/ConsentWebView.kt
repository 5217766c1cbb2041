/*
 * Loads the consent page in a WebView and turns its JavaScript messages into Kotlin callbacks. The
 * page calls the injected parent object, and postMessage JSON is parsed into a Consent. A
 * cmpuishown event asks the host to show the view, while tcloaded or useractioncomplete delivers
 * the consent and marks the page as loaded. Only after that mark does forceShowContent show the
 * view and run the page's display toggle. Load failures of the main page reach onError and trigger
 * a reload.
 */
package com.evdero.baseutils

import android.content.Context
import android.net.http.SslError
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdero.shared.Events

class ConsentWebView(
    context: Context,
    onShowRequested: ()->Unit,
    onConsentResponse: ((ConsentTrigger, Consent) -> Unit)?,
    val onError: (String) -> Unit,
    pageUrl: String = "https://publisher.example/gdpr/cookiepro.html"
) : WebView(context) {
    private val consentPageWebClient : ConsentPageWebClient
    private val consentMessage : JSConsentMessage

    init {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()

        // Lets the page set and send third-party cookies inside this WebView.
        CookieManager.getInstance()
            .setAcceptThirdPartyCookies(this, true)

        consentMessage = JSConsentMessage(onShowRequested, onConsentResponse, onError)
        // Registered before loadUrl because an injected object only appears in pages loaded
        // afterwards; the page reaches it as the global parent.
        addJavascriptInterface(consentMessage, "parent")

        // Every load error of the page itself is reported and logged, then the same page is
        // reloaded.
        consentPageWebClient = ConsentPageWebClient { msg ->
            onError(msg)
            Log.e("ConsentWebview", "consentPageWebClient onerror $msg")
            reload()
        }
        webViewClient = consentPageWebClient
        loadUrl(pageUrl)
    }

    /**
     * The error callbacks also fire for failing subresources; only the page's own errors trigger
     * onError and a reload.
     */
    private class ConsentPageWebClient(var onError: (msg:String)->Unit): WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            val msg = "OnReceivedError. Error loading page ${error?.description?.toString()}"
            Log.e("ConsentWebview", "onReceivedError $msg")
            if (request?.isForMainFrame == true) onError(msg)

            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            val msg = "onReceivedHttpError. status code ${errorResponse?.statusCode?.toString()}"
            Log.e("ConsentWebview", "onReceivedHttpError $msg")
            if (request?.isForMainFrame == true) onError(msg)

            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            val msg = "onReceivedSslError. Error ${error.toString()}"
            Log.e("ConsentWebview", "onReceivedSslError $msg")
            // SslError carries no main-frame flag, so the failing URL is compared with the
            // WebView's current URL instead; the default handling in super cancels the load.
            if (error?.url == view?.url) onError(msg)

            super.onReceivedSslError(view, handler, error)
        }
    }

    private class JSConsentMessage(
        private var requestShow: ()->Unit,
        var onConsentResponse: ((ConsentTrigger, Consent)->Unit)?,
        var onError: ((String)->Unit)? = null
    ) {
        @JavascriptInterface
        fun requestCallback(success: Boolean, tcData: String) {
            Events.fireEvent("consentData", mapOf(
                "result" to success,
                "tcdata" to tcData
            ))
        }

        @JavascriptInterface
        fun postMessage(json: String, listeners: String): Boolean {
            try {
                val consent = ConsentParser.parse(json)
                // Messages with success false or with another cmd are ignored without error.
                if (consent.success && consent.cmd == "tc-event") {
                    when (consent.tcData.eventStatus) {
                        "cmpuishown" -> {
                            requestShow()
                        }
                        "tcloaded", "useractioncomplete" -> {
                            // Set before the callback, so forceShow works even if the callback
                            // throws.
                            hasLoaded = true
                            // For example, eventStatus tcloaded gives LOAD and useractioncomplete
                            // gives USER.
                            onConsentResponse?.invoke(
                                if (consent.tcData.eventStatus == "tcloaded") ConsentTrigger.LOAD else ConsentTrigger.USER,
                                consent
                            )
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
            } catch (e: Exception) {
                val msg = e.message ?: "No error message"
                Log.e("ConsentWebview", "error $msg")
                onError?.invoke(msg)
            }

            return true
        }

        private var hasLoaded = false
        /**
         * Requests the overlay only once a tcloaded or useractioncomplete message has arrived; the
         * return value tells the caller whether that has happened.
         */
        fun forceShow(): Boolean {
            if (hasLoaded) {
                requestShow()
            }
            return hasLoaded
        }
    }

    fun forceShowContent() {
        if (consentMessage.forceShow()) {
            // Runs only when forceShow succeeded; like other WebView calls, it belongs on the UI
            // thread.
            this.evaluateJavascript("window.OneTrust.ToggleInfoDisplay()", null)
        }
    }
}
