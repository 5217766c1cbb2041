package com.evdero.baseutils

import android.app.Activity
import com.evdero.shared.JSCall
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * In-app review through Google Play. initialize asks for a review flow and keeps it; show launches
 * the kept flow, asking for one first when there is none.
 */
object GoogleRateGamePlugin {
    private var reviewInfo: ReviewInfo? = null

    /**
     * Answers result true when Play granted a review flow, false with the error message otherwise.
     */
    @JvmStatic
    fun initialize(c: JSCall, a: Activity) {
        val manager = ReviewManagerFactory.create(a)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
                c.done("result", true)
            } else {
                c.done("result", false, "message", task.exception?.message)
            }
        }
    }

    /**
     * Answers result true once the review flow has run. Play does not tell whether the player
     * rated, so true does not mean a rating was given.
     */
    @JvmStatic
    fun show(c: JSCall, a: Activity) {
        val manager = ReviewManagerFactory.create(a)
        val info = reviewInfo
        if (info != null) {
            launch(c, a, manager, info)
            return
        }
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
                launch(c, a, manager, task.result)
            } else {
                c.done("result", false, "message", task.exception?.message)
            }
        }
    }

    private fun launch(c: JSCall, a: Activity, manager: ReviewManager, info: ReviewInfo) {
        manager.launchReviewFlow(a, info).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                c.done("result", true)
            } else {
                c.done("result", false, "message", task.exception?.message)
            }
        }
    }
}
