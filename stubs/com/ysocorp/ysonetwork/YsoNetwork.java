/* Stand-in for the YsoNetwork SDK: only the members this project calls; not the vendor's code. */
package com.ysocorp.ysonetwork;

import android.app.Application;
import standin.StandInAd;

public class YsoNetwork {
    private static volatile boolean initialized;

    public static boolean isInitialize() {
        return initialized;
    }

    /** Synchronous; throws without an application. */
    public static void initialize(Application application) {
        if (application == null) throw new IllegalArgumentException("Application is null");
        initialized = true;
    }

    /** The bidding signal, null before initialization. */
    public static String getSignal() {
        return initialized ? "yso-signal" : null;
    }

    public static String getSdkVersion() {
        return "1.1.0";
    }

    /** Stand-in extra: the ad that the bid response stands for. */
    public static StandInAd createAd(String placementId, String bidPayload, int format) {
        return new StandInAd(bidPayload, format);
    }
}
