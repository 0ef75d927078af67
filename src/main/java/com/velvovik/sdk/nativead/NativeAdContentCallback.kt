/*
 * Native load results: each success hands over the network's loader object, and a failure hands
 * over an AdError.
 */
package com.velvovik.sdk.nativead

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdLoader

/** Gets each loaded native ad (the network's ad object), or why loading stopped. */
interface NativeAdContentCallback {
    fun onNativeAdLoaded(ad: MediationAdLoader)
    fun onNativeAdFailedToLoad(error: AdError)
}
