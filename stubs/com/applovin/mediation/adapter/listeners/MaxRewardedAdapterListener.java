// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapters.MediationAdapterBase;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();
    void onRewardedAdLoadFailed(MaxAdapterError error);
    void onRewardedAdDisplayed();
    void onRewardedAdDisplayFailed(MaxAdapterError error);
    void onUserRewarded(MediationAdapterBase.Reward reward);
    void onRewardedAdHidden();
}
