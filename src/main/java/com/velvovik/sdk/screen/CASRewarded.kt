package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.RewardedContent
import com.velvovik.sdk.OnAdImpressionListener
import com.cleversolutions.ads.android.CAS

/**
 *  Rewarded ad format: the user is rewarded for completing the ad.
 *
 *  @param context optional context for the ad.
 *  @param casId your CAS ID
 */
class CASRewarded(
    context: Context?,
    casId: String
) {
    /**
     * Same as the primary constructor with a null context.
     */
    constructor(casId: String) : this(null, casId)

    /**
     * A listener to be invoked when the ad is dismissed from full screen content or was not loaded.
     */
    var contentCallback: ScreenAdContentCallback?
        get() = rewardedContent.contentCallback
        set(value) {
            rewardedContent.contentCallback = value
        }

    /**
     * A listener that receives impressions on an ad for use with logging and other tracking.
     */
    var onImpressionListener: OnAdImpressionListener?
        get() = rewardedContent.onImpressionListener
        set(value) {
            rewardedContent.onImpressionListener = value
        }

    /**
     * Enable auto reload ad after show ad.
     */
    var isAutoloadEnabled: Boolean
        get() = rewardedContent.autoloadEnabled
        set(value) {
            rewardedContent.setAutoloadEnabled(value)
        }

    /**
     * Whether interstitial ads may be used to fill rewarded ads.
     * When not set, falls back to CAS.settings.allowInterstitialAdsWhenVideoCostAreLower.
     */
    var isExtraFillInterstitialAdEnabled: Boolean
        get() = rewardedContent.extraFillInterstitialAd ?: CAS.settings.allowInterstitialAdsWhenVideoCostAreLower
        set(value) {
            // Setting a value here stores it on this instance. After that the getter no longer
            // falls back to CAS.settings.allowInterstitialAdsWhenVideoCostAreLower, and this
            // property cannot clear it to restore the fallback.
            rewardedContent.extraFillInterstitialAd = value
        }

    /**
     * This is declared below the accessors that use it. That works because getters and setters run
     * only after construction. A property initializer placed above this line that read it would
     * see null.
     */
    private val rewardedContent = RewardedContent(context, casId)

    /**
     * Loads a new ad.
     */
    fun load(context: Context?) {
        rewardedContent.load(context)
    }

    @Deprecated("Use load() method with Context or Null instead", ReplaceWith("load(null)"))
    fun load() {
        load(null)
    }

    /**
     * Returns `true` if the ad is available and `false` otherwise.
     */
    val isLoaded: Boolean
        get() = rewardedContent.isLoaded()

    /**
     * Show the video ad.
     * @param activity is Activity as valid content.
     * @param listener to handle the reward.
     */
    fun show(activity: Activity, listener: OnRewardEarnedListener) {
        rewardedContent.apply {
            // The listener is assigned before show so it is in place when the ad starts. Each call
            // replaces the listener passed to the previous show.
            this.rewardEarnedListener = listener
            show(activity)
        }
    }

    /**
     * Destroys the ad.
     */
    fun destroy() {
        rewardedContent.destroy()
    }

}
