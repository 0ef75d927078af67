/*
 * The waterfall's progress lives in index, queue and current. index -1 means idle, and current
 * marks the only request whose callbacks count, so callbacks from earlier requests are dropped.
 * Results go through the Listener methods to target, the latest caller's request. show moves
 * target so display events reach the caller that shows. AdLoaderFactory builds a loader only for a
 * non-empty unit list and makes the format-specific request object each unit load uses.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.internal.ErrorFormatter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.AdSize
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat

/**
 * One format's waterfall for a CAS id. A load tries the enabled units in order on their networks,
 * starting a network's init on first use and waiting for it, until one loads. A screen ad then
 * waits in [pendingAd] until shown; native and banner ads go straight to the request.
 */
internal class AdapterLoader(
    @JvmField val format: AdFormat,
    private val casId: String,
    private val settings: List<AdConfiguration>
) : MediationAdLoader, MediationAdUnitRequest.Listener {
    /**
     * A loaded screen ad held until show; load answers from it without running a new waterfall.
     */
    @JvmField
    var pendingAd: MediationAdLoader? = null

    /** The network request [pendingAd] was loaded for. */
    @JvmField
    var pendingConfig: MediationAdUnitRequest? = null

    /**
     * The caller's request that gets success, failure and display events; each load and show
     * replaces it.
     */
    private var target: MediationAdUnitRequest? = null
    /**
     * A snapshot of the enabled units taken when a waterfall starts, so disabling a unit mid-run
     * does not shift positions.
     */
    private var queue = emptyList<AdConfiguration>()
    /**
     * -1 when no waterfall runs; otherwise the position in queue being tried.
     */
    private var index = -1
    /**
     * Only callbacks for this exact request object are acted on.
     */
    private var current: MediationAdUnitRequest? = null
    private var lastError: AdError? = null
    /**
     * getValue throws if no root adapter is registered for this CAS id.
     */
    private val main get() = ServiceLocator.mains.getValue(casId)

    /** None to destroy on a swap: a load in flight goes on and hands its ad to the loader now in use. */
    val units get() = emptyList<MediationAdLoader>()

    /** Takes the events of a pending ad moved here from the loader this one replaces. */
    fun restore() {
        // Points the pending request's listener at this loader, so the moved ad's show events
        // arrive here.
        pendingConfig?.listener = this
    }

    /** Answers [request] with the pending ad, or starts the waterfall unless it is running. */
    override fun load(request: MediationAdUnitRequest) {
        // Set before the early returns, so a running waterfall answers this newest request.
        target = request
        pendingAd?.let { return request.onSuccess(it) }
        // A second load while a waterfall runs only changes the target.
        if (index >= 0) return
        val main = main
        // The format's enabled units: disableConfiguration removes one until the next config.
        queue = synchronized(main.lock) {
            (main.pendingRequests[format.value] ?: ArrayList(settings).also { main.pendingRequests[format.value] = it }).toList()
        }
        // Starts at the first unit with no carried error, so an empty queue ends at once in "No
        // Fill" code 3.
        index = 0
        lastError = null
        next(false)
    }

    private fun next(afterInit: Boolean) {
        val unit = queue.getOrNull(index)
        if (unit == null) {
            // Reset to idle before reporting, so the target may call load again from its failure
            // callback.
            index = -1
            // Reports the last recorded error: two units failing with codes 5 and then 7 report
            // the 7.
            target?.onFailure(lastError ?: AdError(3, "No Fill"))
            return
        }
        // An absent or paused network comes back as EmptyAdapter.
        val adapter = ServiceLocator.serviceRegistry.getAdapter(unit.networkId, null)
        if (!adapter.isInitialized) {
            // On the pass that follows a finished init, no second init is started.
            if (!afterInit) {
                // The network's settings and units come from this CAS id's remote config before
                // init reads them.
                adapter.config.applyRemote(main.remoteConfig, null)
                adapter.config.prepareInit(casId, null)?.buildAndInit()
            }
            val init = adapter.initRequest
            // A running init resumes this same unit once it is done, with afterInit true.
            if (init.isRunning) return init.whenDone { next(true) }
            if (!adapter.isInitialized) {
                // Keeps the earlier error when the network recorded none.
                lastError = adapter.config.error ?: lastError
                index++
                return next(false)
            }
        }
        val request = AdLoaderFactory.request(format, unit.unitId, unit.unitLabel, unit.bidResponse, this)
        // Marked current before loading, so callbacks fired synchronously inside loadAdUnit or
        // load are accepted.
        current = request
        try {
            // A null loader has already failed the request.
            val ad = adapter.loadAdUnit(request) ?: return
            // Skips load when a synchronous callback has already moved past this request.
            if (current === request) ad.load(request)
        } catch (t: Throwable) {
            // A thrown error counts as this unit failing, and the waterfall goes on to the next
            // unit.
            onFailed(request, AdError(0, ErrorFormatter.format(t, StringBuilder())))
        }
    }

    /** Shows the pending ad; its events go to [request]. */
    fun show(activity: Activity, request: MediationAdUnitRequest) {
        // Without a pending ad nothing is shown and no event fires.
        val ad = pendingAd ?: return
        target = request
        // Cleared before showing, so a load during display starts a fresh waterfall.
        pendingAd = null
        ad.show(activity)
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        if (request !== current) return
        // index is read here before it is reset below.
        queue[index].cachedResult = ad
        current = null
        index = -1
        if (format != AdFormat.NATIVE && format != AdFormat.BANNER) {
            // A config applied meanwhile may have replaced this loader: the one in use takes the ad.
            val loader = main.adLoaders[format.value] ?: this
            loader.pendingAd = ad
            loader.pendingConfig = request
            loader.restore()
        }
        // Native and banner ads reach only the target and are never kept as pending.
        target?.onSuccess(ad)
    }

    override fun onFailed(request: MediationAdUnitRequest, error: AdError) {
        if (request !== current) return
        val unit = queue[index]
        unit.cachedResult = error
        // Code 10 removes the unit from this format's list for later waterfalls; the running queue
        // snapshot still holds it.
        if (error.code == 10) main.disableConfiguration(format, unit)
        current = null
        lastError = error
        index++
        next(false)
    }

    /**
     * Display events go to the current target, whichever request they came from.
     */
    override fun onShown(request: MediationAdUnitRequest) {
        target?.onShown()
    }

    override fun onShowFailed(request: MediationAdUnitRequest, error: AdError) {
        target?.onShowFailed(error)
    }

    override fun onClicked(request: MediationAdUnitRequest) {
        target?.onClicked()
    }

    override fun onReward(request: MediationAdUnitRequest) {
        target?.onReward()
    }

    override fun onClosed(request: MediationAdUnitRequest) {
        target?.onClosed()
    }
}

/**
 * Stateless helpers for building loaders and unit requests.
 */
internal object AdLoaderFactory {
    /** The format's waterfall, or null when the config has no units for it. */
    fun create(format: AdFormat, casId: String, remote: RemoteConfigData, settings: List<AdConfiguration>?) =
        settings?.takeIf { it.isNotEmpty() }?.let { AdapterLoader(format, casId, it) }

    /** A unit request of the format's class; banners are 320x50. */
    fun request(
        format: AdFormat, unitId: String, label: String, bid: String?, listener: MediationAdUnitRequest.Listener
    ): MediationAdUnitRequest = when (format) {
        AdFormat.BANNER -> MediationBannerAdRequest(unitId, label, bid, listener, 0, AdSize(320, 50))
        AdFormat.INTERSTITIAL -> MediationInterstitialAdRequest(unitId, label, bid, listener)
        AdFormat.REWARDED -> MediationRewardedAdRequest(unitId, label, bid, listener)
        AdFormat.NATIVE -> MediationNativeAdRequest(unitId, label, bid, listener)
        AdFormat.APP_OPEN -> MediationAppOpenAdRequest(unitId, label, bid, listener)
    }
}
