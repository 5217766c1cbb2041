// Stand-in for the Audience Network SDK's com.facebook.ads.Ad, not the real one: what every ad is.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
