// A stand-in for the Tenjin SDK, written from this project's calls only; it records what it is told.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    private static TenjinSDK instance;

    public final String apiKey;
    public boolean optedIn;
    public String[] optedOutParams;
    public Boolean cacheEvents;
    public boolean connected;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) instance = new TenjinSDK(apiKey);
        return instance;
    }

    public void optIn() {
        optedIn = true;
        optedOutParams = null;
    }

    public void optOut() {
        optedIn = false;
    }

    public void optOutParams(String[] params) {
        optedIn = false;
        optedOutParams = params;
    }

    public void setCacheEventSetting(Boolean enabled) {
        cacheEvents = enabled;
    }

    /**
     * Only sets a flag; Tenjin's connect reports the app open to Tenjin.
     */
    public void connect() {
        connected = true;
    }
}
