/* Stand-in for the Ogury SDK: only the members this project calls; not the vendor's code. */
package com.ogury.sdk;

import android.content.Context;
import standin.StandInAd;

public class Ogury {
    private static volatile int childPrivacy;

    /** Starts on the main thread. */
    public static void start(Context context, String assetKey, OguryOnStartListener listener) {
        // Never calls onFailed, while the real start reports failures through it.
        StandInAd.post(listener::onStarted);
    }

    public static void applyChildPrivacy(int flags) {
        childPrivacy = flags;
    }

    /** Stand-in extra: the last child privacy flags applied. */
    public static int getChildPrivacy() {
        return childPrivacy;
    }

    public static String getSdkVersion() {
        return "6.0.1";
    }

    /** Stand-in extra: one ad of the format for the unit. */
    public static StandInAd createAd(String adUnitId, int format) {
        return new StandInAd(adUnitId, format);
    }
}
