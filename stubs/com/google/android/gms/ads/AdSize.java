// Stand-in for the Google Mobile Ads SDK's AdSize, not the real one: a banner's width and height.
package com.google.android.gms.ads;

public class AdSize {
    // Full width (-1) and automatic height (-2), as in the SDK.
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
