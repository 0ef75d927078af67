/*
 * Runs a chain of native loads over the content's single request. load is ignored while one is in
 * flight. Each success hands the ad to the callback and loads again until adsToLoad runs out, and
 * any failure ends the chain.
 */
package com.velvovik.internal.content.nativead

import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.AdContentFactory
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdContentCallback

/** Loads native ads one after another while [adsToLoad] is above 0; a failure stops the run. */
internal class NativeAdLoader(context: Context, casId: String, private val callback: NativeAdContentCallback) :
    AdContentFactory(context, casId, AdFormat.NATIVE) {
    @JvmField
    var adsToLoad = 0
    var loading = false
        private set
    val options = NativeAdOptions()

    override fun load(context: Context?) {
        if (loading) return
        loading = true
        super.load(context)
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        // Example: adsToLoad 3 gives three loads, counting down 2, 1, 0; with 0 set before load,
        // one ad still loads and the count goes to -1.
        adsToLoad--
        loading = false
        callback.onNativeAdLoaded(ad)
        if (adsToLoad > 0) load(null)
    }

    override fun onFailed(request: MediationAdUnitRequest, error: AdError) {
        adsToLoad = 0
        loading = false
        callback.onNativeAdFailedToLoad(error)
    }
}

internal class NativeAdOptions {
    @JvmField
    var adChoicesPlacement = 1

    @JvmField
    var startVideoMuted = true
}
