/*
 * Each content owns one request, built at construction with the content as its listener and reused
 * for every load. load looks up the id's root adapter in ServiceLocator.mains each time, so a
 * content made before CAS.initialize works once the id has started. Subclasses turn the request's
 * events into app callbacks and have to supply onFailed.
 */
package com.velvovik.internal.content

import android.content.Context
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.mediation.AdLoaderFactory
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener

/**
 * Base of the ad contents: loads its format for a CAS id through that id's root adapter, and
 * gets the results and events as the listener of its own request.
 */
internal abstract class AdContentFactory(
    context: Context?,
    @JvmField val casId: String,
    @JvmField val format: AdFormat
) : MediationAdUnitRequest.Listener {
    @JvmField
    var onImpressionListener: OnAdImpressionListener? = null

    /** Load again after a shown ad is dismissed; off for CAS.settings.loadingMode 5. */
    @JvmField
    var autoloadEnabled = CAS.settings.loadingMode != 5

    /**
     * Built before init attaches the context, since this initializer is declared first.
     */
    protected val request = AdLoaderFactory.request(format, casId, "", null, this)
    protected val main get() = ServiceLocator.mains[casId]

    init {
        ServiceLocator.contextService.attach(context)
    }

    fun setAutoloadEnabled(enabled: Boolean) {
        autoloadEnabled = enabled
    }

    fun setAutoload(enabled: Boolean) = setAutoloadEnabled(enabled)

    /** Loads through the root adapter; fails with NOT_INITIALIZED before CAS.initialize for the id. */
    open fun load(context: Context?) {
        ServiceLocator.contextService.attach(context)
        val main = main ?: return onFailed(request, AdError.NOT_INITIALIZED)
        // loadAdUnit may return null, and then this call starts nothing.
        main.loadAdUnit(request)?.load(request)
    }

    /**
     * The impression listener fires on every show, before any callbacks that subclasses add after
     * calling super.
     */
    override fun onShown(request: MediationAdUnitRequest) {
        onImpressionListener?.onAdImpression(format)
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {}
    override fun onShowFailed(request: MediationAdUnitRequest, error: AdError) {}
    override fun onClicked(request: MediationAdUnitRequest) {}
    override fun onReward(request: MediationAdUnitRequest) {}
    override fun onClosed(request: MediationAdUnitRequest) {}
}
