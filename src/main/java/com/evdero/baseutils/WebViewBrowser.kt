/*
 * Drives a WebView from the activity's layout as a BaseBrowser. It restricts navigation to one
 * local host and exposes a JavaScript bridge named androidwrapper, whose postMessage forwards
 * strings to the activity. It also enables JavaScript, DOM storage and databases. Page loads and
 * script calls are posted to the UI thread, while onPause and onResume pass lifecycle events
 * straight to the WebView.
 */
package com.evdero.baseutils

import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewBrowser(private val activity: BaseActivity) : BaseBrowser() {
    private val browser = activity.findViewById<WebView>(R.id.fullscreen_content_web)

    init {
        browser.webViewClient = FRVRWebViewClient(activity)
        browser.addJavascriptInterface(JavaScriptInterface(activity), "androidwrapper")
        browser.webChromeClient = object : WebChromeClient() {}
        // Only local URLs are loaded in place, with the locale and store appended; everything else is blocked
        browser.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val callbackPrefix = Uri.parse("http://127.0.0.1")

                if (!request.url.scheme.equals(callbackPrefix.scheme, ignoreCase = true)
                    || request.url.host != callbackPrefix.host) {
                    return true
                } else {
                    var locale = activity.getString(R.string.jsLocale);
                    // appendQueryParameter adds rather than replaces, so a URL already carrying
                    // locale ends up with two locale parameters.
                    var address : Uri = request.url.buildUpon()
                        .appendQueryParameter("locale", locale)
                        .appendQueryParameter("androidStore", "google")
                        .build();
                    browser.loadUrl(address.toString())
                }

                return true
            }
        }

        val webSettings = browser.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
    }

    override fun loadUrl(url: String) {
        // WebView methods must run on the UI thread, so the load is posted there instead of
        // running on the caller's thread.
        activity.runOnUiThread {
            browser.loadUrl(url)
        }
    }

    override fun executeJavascript(javascript: String) {
        activity.runOnUiThread {
            // The null callback discards the script's return value.
            browser.evaluateJavascript(javascript, null)
        }
    }

    override fun getView(): View {
        return browser;
    }

    override fun onPause() {
        browser.onPause()
    }

    override fun onResume() {
        browser.onResume()
    }

    private class JavaScriptInterface(val activity: BaseActivity) {

        @JavascriptInterface
        fun postMessage(message: String) {
            try {
                activity.gotMessage(message)
            } catch (e: Exception) {
                Log.e("gotMessage", e.message, e)
            }
        }

    }

}
