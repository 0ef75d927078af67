/*
 * Turns a full screen request's events into ScreenAdContentCallback calls and keeps the load and
 * show cycle going. The ad to show is looked up on each use as the root adapter's loader for the
 * format. show hands that loader this content's request, so its events come back here, and on
 * dismissal autoload reloads. RewardedContent falls back to an interstitial load when its rewarded
 * load fails. AppOpenContent shows its ad as soon as a load started by the app finishes.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.content.AdContentFactory
import com.velvovik.internal.mediation.AdLoaderFactory
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.OnRewardEarnedListener
import com.velvovik.sdk.screen.ScreenAdContentCallback

/**
 * A full screen content. Its loaded ad is the pending ad of the root adapter's loader for the
 * format, so every content of the id and format shares it.
 */
internal open class ScreenAdHolder(context: Context?, casId: String, format: AdFormat) :
    AdContentFactory(context, casId, format) {
    @JvmField
    var contentCallback: ScreenAdContentCallback? = null

    /**
     * Indexed by format.value; with no root adapter, or an index past the list, this gives null,
     * so isLoaded is false and show reports a failure.
     */
    protected open val loader get() = main?.adLoaders?.getOrNull(format.value)

    fun isLoaded() = loader?.pendingAd != null

    fun show(activity: Activity) {
        ServiceLocator.contextService.attach(activity)
        // With no loader, or no pending ad, the content gets AdError 3 through its own
        // onShowFailed.
        loader?.takeIf { it.pendingAd != null }?.show(activity, request)
            ?: onShowFailed(request, AdError(3, "Ad not ready"))
    }

    /**
     * The request stays in place; only the callbacks and reloads stop, so a show already in
     * progress produces no content callbacks.
     */
    fun destroy() {
        contentCallback = null
        autoloadEnabled = false
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        contentCallback?.onAdLoaded(format)
    }

    override fun onFailed(request: MediationAdUnitRequest, error: AdError) {
        contentCallback?.onAdFailedToLoad(format, error)
    }

    override fun onShown(request: MediationAdUnitRequest) {
        super.onShown(request)
        contentCallback?.onAdShowed(format)
    }

    override fun onShowFailed(request: MediationAdUnitRequest, error: AdError) {
        contentCallback?.onAdFailedToShow(format, error)
    }

    override fun onClicked(request: MediationAdUnitRequest) {
        contentCallback?.onAdClicked(format)
    }

    override fun onClosed(request: MediationAdUnitRequest) {
        contentCallback?.onAdDismissed(format)
        // The base load: autoload's reload is not the app's load (see AppOpenContent).
        if (autoloadEnabled) super.load(null)
    }
}

internal class RewardedContent(context: Context?, casId: String) : ScreenAdHolder(context, casId, AdFormat.REWARDED) {
    @JvmField
    var rewardEarnedListener: OnRewardEarnedListener? = null

    /** Null falls back to CAS.settings.allowInterstitialAdsWhenVideoCostAreLower. */
    @JvmField
    var extraFillInterstitialAd: Boolean? = null

    /** Loads the id's interstitial waterfall when the rewarded one fails and extra fill is on. */
    private val extraFill = AdLoaderFactory.request(AdFormat.INTERSTITIAL, casId, "", null, this)

    /** The loaded ad is the interstitial of [extraFill]. */
    private var extraFilled = false

    /**
     * After an extra fill, the interstitial's loader holds the ad, so isLoaded and show follow it.
     */
    override val loader get() = main?.adLoaders?.getOrNull(if (extraFilled) AdFormat.INTERSTITIAL.value else format.value)

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        // An identity check on each load, so a later rewarded success clears the flag.
        extraFilled = request === extraFill
        super.onLoaded(request, ad)
    }

    override fun onFailed(request: MediationAdUnitRequest, error: AdError) {
        val main = main
        // Only a rewarded failure can start the extra fill. The extra fill's own failure, a
        // missing root adapter, or extra fill turned off passes the error to the app. Example:
        // with extraFillInterstitialAd null and the setting true, the rewarded load fails, the
        // interstitial loads, and the app sees only onAdLoaded.
        if (request !== extraFill && main != null && (extraFillInterstitialAd ?: CAS.settings.allowInterstitialAdsWhenVideoCostAreLower)) {
            main.loadAdUnit(extraFill)?.load(extraFill)
        } else super.onFailed(request, error)
    }

    override fun onReward(request: MediationAdUnitRequest) {
        rewardEarnedListener?.onUserEarnedReward()
    }

    /** An interstitial has no reward event: its dismissal earns the reward. */
    override fun onClosed(request: MediationAdUnitRequest) {
        // The reward goes out before the dismissal callback and any reload.
        if (extraFilled) onReward(request)
        super.onClosed(request)
    }
}

internal class AppOpenContent(context: Context?, casId: String) : ScreenAdHolder(context, casId, AdFormat.APP_OPEN) {
    /** Show the ad on the latest Activity as soon as it loads. */
    @JvmField
    var autoshowEnabled = false

    /** Set by the app's load: autoshow shows the ad of that load only. */
    private var appLoad = false

    fun setAutoshowEnabled(enabled: Boolean) {
        autoshowEnabled = enabled
    }

    override fun load(context: Context?) {
        appLoad = true
        super.load(context)
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        super.onLoaded(request, ad)
        // Autoload's reload calls the base load, not this override, so appLoad stays false and a
        // reloaded ad is not shown on its own.
        val autoshow = autoshowEnabled && appLoad
        appLoad = false
        // With no current Activity, the ad just stays loaded.
        if (autoshow) ServiceLocator.contextService.activity?.let { show(it) }
    }
}
