package com.evdero.golddigger

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.evdero.baseutils.BaseActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Keeps every script that any WebView runs, with its view (Robolectric's own shadow keeps the last).
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @field:RealObject
    lateinit var view: WebView

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        synchronized(scripts) { scripts.add(view to (script ?: "")) }
    }

    /** Takes the size its parent gives it, as a device's WebView does (Robolectric's stays 0 by 0). */
    @Implementation
    protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        View::class.java.getDeclaredMethod("setMeasuredDimension", Int::class.java, Int::class.java)
            .apply { isAccessible = true }
            .invoke(view, View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec))
    }

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val int = Int::class.javaPrimitiveType
        return Shadow.directlyOn(view, View::class.java, "setFrame", ClassParameter(int, left),
            ClassParameter(int, top), ClassParameter(int, right), ClassParameter(int, bottom))
    }

    companion object {
        val scripts = ArrayList<Pair<WebView, String>>()
    }
}

/** A request as a WebView hands it to its client. */
fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * MainActivity as the system starts it, with the page's side of the bridge: what the page's script
 * sends to androidwrapper.postMessage, and the replies that reach its callResult.
 */
@Suppress("UNCHECKED_CAST")
class Game(intent: Intent? = null, type: Class<out BaseActivity> = MainActivity::class.java) {
    val controller: ActivityController<BaseActivity> =
        Robolectric.buildActivity(type as Class<BaseActivity>, intent).setup()
    val activity: BaseActivity get() = controller.get()
    val webView: WebView = activity.findViewById(com.evdero.baseutils.R.id.fullscreen_content_web)
    private var nextCallback = 1

    init {
        idle()
    }

    /** Sends the message as the page's script does, then (unless told not to) runs what is due. */
    fun post(message: String, idle: Boolean = true) {
        val bridge = shadowOf(webView).getJavascriptInterface("androidwrapper")
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, message)
        if (idle) idle()
    }

    /** Sends the message as the consent page's script does (parent.postMessage). */
    fun consent(json: String) {
        val manager = activity.consentManager!!
        val view = manager.javaClass.getDeclaredField("webView").apply { isAccessible = true }.get(manager) as WebView
        val parent = shadowOf(view).getJavascriptInterface("parent")
        parent.javaClass.getMethod("postMessage", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(parent, json, "")
        idle()
    }

    /** Calls a method with a fresh callback id; returns the id. */
    fun send(method: String, vararg params: Pair<String, Any?>): Int {
        val id = nextCallback++
        val json = JSONObject().put("_method", method).put("_callback", id)
        for ((k, v) in params) json.put(k, v)
        post("json1:$json")
        return id
    }

    /** The replies to one call so far, oldest first. */
    fun replies(id: Int): List<JSONObject> = replies().filter { it.opt("_callback") == id }

    fun call(method: String, vararg params: Pair<String, Any?>): List<JSONObject> = replies(send(method, *params))

    fun replies(): List<JSONObject> = scripts().filter { it.startsWith(PREFIX) }.map { parseReply(it) }

    fun scripts(): List<String> = synchronized(RecordingWebView.scripts) {
        RecordingWebView.scripts.filter { it.first === webView }.map { it.second }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        const val PREFIX = "FRVRSDKBridge.callResult('json1:"

        /** Undoes the escaping that puts the JSON inside a single-quoted JS literal. */
        fun parseReply(script: String): JSONObject {
            val body = script.substring(PREFIX.length, script.length - 2)
            val out = StringBuilder()
            var i = 0
            while (i < body.length) {
                if (body[i] == '\\') i++
                out.append(body[i])
                i++
            }
            return JSONObject(out.toString())
        }
    }
}
