// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoaded();
    void onInterstitialAdLoadFailed(MaxAdapterError error);
    void onInterstitialAdDisplayed();
    void onInterstitialAdDisplayFailed(MaxAdapterError error);
    void onInterstitialAdHidden();
}
