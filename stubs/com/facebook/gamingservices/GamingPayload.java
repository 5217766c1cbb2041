// Stand-in for the Facebook SDK's com.facebook.gamingservices.GamingPayload, not the real one: the
// real one reads the payload from the intent's app link data; this one reads the string extra
// "payload" of the intent it is given (null when absent).
package com.facebook.gamingservices;

import android.content.Intent;

public final class GamingPayload {
    private static String payload;

    public static void loadPayloadFromIntent(Intent intent) {
        payload = intent.getStringExtra("payload");
    }

    public static String getPayload() {
        return payload;
    }
}
