/*
 * Callbacks for full-screen ad events and for the reward. The default empty bodies let an
 * implementer override only the events it needs. Every call carries the format, so one callback
 * can serve interstitial, rewarded and app open ads.
 */
package com.velvovik.sdk.screen

import com.cleversolutions.ads.AdError
import com.velvovik.sdk.AdFormat

/** Events of a full screen ad; each is optional. */
interface ScreenAdContentCallback {
    fun onAdLoaded(format: AdFormat) {}
    fun onAdFailedToLoad(format: AdFormat, error: AdError) {}
    fun onAdShowed(format: AdFormat) {}
    fun onAdFailedToShow(format: AdFormat, error: AdError) {}
    fun onAdClicked(format: AdFormat) {}
    fun onAdDismissed(format: AdFormat) {}
}

/** Told when the user has earned the reward of a rewarded ad. */
fun interface OnRewardEarnedListener {
    /**
     * Has no arguments; the reward's amount and type are not passed.
     */
    fun onUserEarnedReward()
}
