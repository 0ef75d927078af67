/* Stand-in for the StartApp SDK: only the members this project calls; not the vendor's code. */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.content.SharedPreferences;
import standin.StandInAd;

public class StartAppSDK {
    public static void enableMediationMode(Context context, String mediation, String version) {
    }

    public static InitParams initParams(Context context, String appId) {
        return new InitParams();
    }

    /**
     * Ignored here; StartApp's call switches to test ads.
     */
    public static void setTestAdsEnabled(boolean enabled) {
    }

    /** Extra settings such as the privacy answers, kept in the app's preferences. */
    public static SharedPreferences getExtras(Context context) {
        return context.getSharedPreferences("startapp_extras", Context.MODE_PRIVATE);
    }

    public static String getVersion() {
        return "5.1.0";
    }

    /** Stand-in extra: one ad of the format for the ad tag. */
    public static StandInAd createAd(String adTag, int format) {
        return new StandInAd(adTag, format);
    }

    public static class InitParams {
        private Runnable callback;

        /**
         * Drops the preferences; StartApp applies them to ad targeting.
         */
        public InitParams setSdkAdPrefs(SDKAdPreferences preferences) {
            return this;
        }

        public InitParams setCallback(Runnable callback) {
            this.callback = callback;
            return this;
        }

        /** Runs the callback on the main thread. */
        public void init() {
            if (callback != null) StandInAd.post(callback);
        }
    }
}
