/*
 * Describes one waterfall unit for its network and passes what that network reports back to a
 * shared listener. Every event goes out with the request itself attached, so one listener can tell
 * many requests apart. The subclasses only fix the format, and banners also carry a size id and a
 * size. The listener field is read on every event, so events after a reassignment reach the new
 * listener.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.AdFormat

/**
 * One unit of a format's waterfall, handed to its network. The network's loader reports results
 * here and the request passes them on to its listener.
 */
abstract class MediationAdUnitRequest(
    val format: AdFormat,
    val unitId: String,
    val unitLabel: String,
    val bidResponse: String?,
    internal var listener: Listener
) {
    /** Receives what the network reports for a request. */
    interface Listener {
        /**
         * The ad argument is the network loader that produced the fill, as handed to onSuccess.
         */
        fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader)
        fun onFailed(request: MediationAdUnitRequest, error: AdError)
        fun onShown(request: MediationAdUnitRequest)
        fun onShowFailed(request: MediationAdUnitRequest, error: AdError)
        fun onClicked(request: MediationAdUnitRequest)
        fun onReward(request: MediationAdUnitRequest)
        fun onClosed(request: MediationAdUnitRequest)
    }

    /**
     * Looked up in ServiceLocator on each access instead of being kept in the request.
     */
    val contextService get() = ServiceLocator.contextService

    /**
     * Each forwarder passes this request first, so a listener shared across a waterfall knows
     * which unit reported.
     */
    fun onSuccess(ad: MediationAdLoader) = listener.onLoaded(this, ad)

    fun onFailure(error: AdError) = listener.onFailed(this, error)

    fun onShown() = listener.onShown(this)

    fun onShowFailed(error: AdError) = listener.onShowFailed(this, error)

    fun onClicked() = listener.onClicked(this)

    fun onReward() = listener.onReward(this)

    fun onClosed() = listener.onClosed(this)
}

/** Banner size in dp. */
class AdSize(val width: Int, val height: Int)

/** adSizeId: 0 banner, 1 leaderboard, 2 medium rectangle, 3 adaptive. */
class MediationBannerAdRequest(
    unitId: String, unitLabel: String, bidResponse: String?, listener: Listener,
    val adSizeId: Int,
    val adSize: AdSize
) : MediationAdUnitRequest(AdFormat.BANNER, unitId, unitLabel, bidResponse, listener)

/**
 * Adds nothing but the INTERSTITIAL format; MediationAdapterBase.loadAdUnit picks the loadAd
 * overload from this class.
 */
class MediationInterstitialAdRequest(
    unitId: String, unitLabel: String, bidResponse: String?, listener: Listener
) : MediationAdUnitRequest(AdFormat.INTERSTITIAL, unitId, unitLabel, bidResponse, listener)

class MediationRewardedAdRequest(
    unitId: String, unitLabel: String, bidResponse: String?, listener: Listener
) : MediationAdUnitRequest(AdFormat.REWARDED, unitId, unitLabel, bidResponse, listener)

class MediationAppOpenAdRequest(
    unitId: String, unitLabel: String, bidResponse: String?, listener: Listener
) : MediationAdUnitRequest(AdFormat.APP_OPEN, unitId, unitLabel, bidResponse, listener)

/**
 * NATIVE has value 3, so its bidding bit is 1 shl 3 = 8.
 */
class MediationNativeAdRequest(
    unitId: String, unitLabel: String, bidResponse: String?, listener: Listener
) : MediationAdUnitRequest(AdFormat.NATIVE, unitId, unitLabel, bidResponse, listener)
