// Stand-in for Play Core's ReviewManager, not the real one: grants a review flow for the app's
// package, and launching it starts the review sheet activity (ACTION_REVIEW, package in
// EXTRA_PACKAGE_NAME). Tasks complete at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public static final String ACTION_REVIEW = "com.google.android.play.core.review.standin.REVIEW";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Intent intent = new Intent(ACTION_REVIEW);
        intent.putExtra(EXTRA_PACKAGE_NAME, reviewInfo.getPackageName());
        activity.startActivity(intent);
        return Tasks.forResult(null);
    }
}
