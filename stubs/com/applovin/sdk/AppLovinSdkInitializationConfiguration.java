/* Stand-in for the AppLovin SDK: only the members this project calls; not the vendor's code. */
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    final String sdkKey;

    private AppLovinSdkInitializationConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    /** Setters change the builder itself and return it. */
    public static class Builder {
        private final String sdkKey;

        Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        /**
         * These three setters drop their argument; AppLovin's builder keeps each value in the
         * built configuration.
         */
        public Builder setMediationProvider(String provider) {
            return this;
        }

        public Builder setAdUnitIds(List<String> adUnitIds) {
            return this;
        }

        public Builder setPluginVersion(String version) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(sdkKey);
        }
    }
}
