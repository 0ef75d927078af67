/* Stand-in for the AppLovin SDK: only the members this project calls; not the vendor's code. */
package com.applovin.sdk;

import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import standin.StandInAd;

public class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private final Settings settings = new Settings();
    private String sdkKey;
    private volatile boolean initialized;

    /** A fresh SDK; the context may be null. */
    public static AppLovinSdk getInstance(Context context) {
        // Returns a new SDK on each call, whereas AppLovin returns one shared instance.
        return new AppLovinSdk();
    }

    /** The key of the last initialize call, null before. */
    public String getSdkKey() {
        return sdkKey;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Does nothing here; AppLovin's version opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
    }

    /** Initializes and calls the listener once on the main thread. */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        sdkKey = config.sdkKey;
        StandInAd.post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    /** Stand-in extra: one ad of the format for the unit. */
    public StandInAd createAd(String unitId, MaxAdFormat format) {
        return new StandInAd(unitId, format.ordinal());
    }

    public static class Settings {
        private final Flow flow = new Flow();
        private boolean muted, creativeDebugger;

        public void setExtraParameter(String key, String value) {
        }

        public void setUserIdentifier(String userId) {
        }

        /**
         * Ignored here, unlike AppLovin, where it turns on verbose logs.
         */
        public void setVerboseLogging(boolean verbose) {
        }

        public Flow getTermsAndPrivacyPolicyFlowSettings() {
            return flow;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public boolean isCreativeDebuggerEnabled() {
            return creativeDebugger;
        }

        public void setCreativeDebuggerEnabled(boolean enabled) {
            creativeDebugger = enabled;
        }
    }

    public static class Flow {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
