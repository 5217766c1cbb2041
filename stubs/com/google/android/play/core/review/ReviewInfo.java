// Stand-in for Play Core's ReviewInfo, not the real one: a granted review flow for one package.
package com.google.android.play.core.review;

public final class ReviewInfo {
    private final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    String getPackageName() {
        return packageName;
    }
}
