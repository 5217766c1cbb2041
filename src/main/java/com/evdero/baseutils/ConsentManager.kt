/*
 * Shows the consent page over the activity's UI as a dimmed full-screen overlay. A ConsentWebView
 * is built once in init and placed inside a private frame. The page's show request adds that frame
 * to the container, and a consent result or an error removes it again. Page callbacks can arrive
 * off the main thread, so every change to the views is posted through runOnUiThread.
 */
package com.evdero.baseutils

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdero.shared.Events

class ConsentManager(private val activity: AppCompatActivity, containerViewID: Int) {
    private val contentViewId = 1021312321
    private var webView: ConsentWebView? = null

    /**
     * Looked up once here, so the activity's content view must already contain this ID when the
     * manager is constructed.
     */
    private val containerView = activity.findViewById<ConstraintLayout>(containerViewID)
    private val frame = ConstraintLayout(activity)

    fun show() {
        // Does nothing until the page has reported tcloaded or useractioncomplete; see
        // ConsentWebView.forceShowContent.
        webView?.forceShowContent()
    }

    private val onError: (String)->Unit = {
        hideConsent()
    }

    private var isPresented = false
    private var isLoaded = false
    private val onShowRequested: ()->Unit = {
        if (!isPresented) {
            // isPresented stops a second addView of a frame that already has a parent.
            activity.runOnUiThread {
                isPresented = true
                containerView.addView(frame)
                frame.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs for both LOAD and USER triggers: it forwards the raw JSON as a consentChanged event,
     * then removes the overlay.
     */
    private val onConsentChanged: (ConsentTrigger,Consent)->Unit = { trigger, consent ->
        isLoaded = true

        Events.fireEvent("consentChanged", mapOf(
            "result" to consent.tcDataJSON,
        ))
        hideConsent()
    }

    val hideConsent: ()->Unit = {
        activity.runOnUiThread {
            isPresented = false
            frame.visibility = View.INVISIBLE
            containerView.removeView(frame)
        }
    }

    init {
        frame.id = contentViewId
        webView = ConsentWebView(activity, onShowRequested, onConsentChanged, onError)
        frame.setBackgroundColor(Color.BLACK)
        // Alpha 100 of 255 dims the screen behind the page, and making the frame clickable keeps
        // touches from reaching the views below.
        frame.background.alpha = 100
        frame.isClickable = true
        webView?.setBackgroundColor(Color.TRANSPARENT)
        val consentID = View.generateViewId()
        webView?.id = consentID

        webView?.layoutParams = webviewLayoutParams()
        frame.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        frame.visibility = View.INVISIBLE

        frame.addView(webView)
    }

    private fun webviewLayoutParams(): ConstraintLayout.LayoutParams {
        // Height 0 with top and bottom constraints to the parent fills the height less the 150px
        // bottom margin. Width wraps content, centred horizontally.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            0
        )

        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomMargin = 150

        return params
    }
}
