/*
 * Adapts a network's StandInAd to the mediation loader interface. load keeps the request, swaps in
 * a fresh ad from createAd and starts it with this loader as listener. Every ad callback is
 * forwarded to that request, with failure codes passed through toError.
 */
package com.velvovik.adapters

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/**
 * A network loader over the SDK's ad: [createAd] makes the ad for the request, or reports why not
 * and returns null. The ad's events go to the request of the latest load.
 */
abstract class StandInAdLoader : MediationAdLoader, StandInAd.Listener {
    private var ad: StandInAd? = null
    /**
     * Set by load before anything else; an ad event before the first load would reach an
     * uninitialized property.
     */
    private lateinit var request: MediationAdUnitRequest

    protected abstract fun createAd(request: MediationAdUnitRequest): StandInAd?

    /** The error for a failure code and message of the SDK. */
    protected open fun toError(code: Int, message: String?) = AdError(code, message)

    override fun load(request: MediationAdUnitRequest) {
        this.request = request
        // The previous ad is destroyed first; if createAd returns null, nothing loads and ad stays
        // null.
        ad?.destroy()
        ad = createAd(request)
        ad?.load(this)
    }

    override fun show(activity: Activity) {
        ad?.show(activity)
    }

    override fun destroy() {
        ad?.destroy()
        ad = null
    }

    /**
     * The request gets this loader, not the StandInAd, so the ad is shown through this loader's
     * show.
     */
    override fun onLoaded(ad: StandInAd) = request.onSuccess(this)

    override fun onLoadFailed(code: Int, message: String?) = request.onFailure(toError(code, message))

    override fun onShown() = request.onShown()

    override fun onShowFailed(code: Int, message: String?) = request.onShowFailed(toError(code, message))

    override fun onRewarded() = request.onReward()

    override fun onClosed() = request.onClosed()
}
