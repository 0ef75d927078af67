/* Stand-in for the AppLovin SDK: only the members this project calls; not the vendor's code. */
package com.applovin.sdk;

import android.content.Context;

/** Accepts the privacy answers; the stand-in ads do not depend on them. */
public class AppLovinPrivacySettings {
    /**
     * Keeps nothing, unlike AppLovin, which stores the answer.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
