/*
 * Takes its unit from the native request and exposes it through getAdUnitId; loading itself is
 * left to AppLovinAdLoader.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAdFormat
import com.velvovik.mediation.core.MediationNativeAdRequest

/** A MAX ("Core") native ad; the adapter reuses it for later requests on its unit. */
class MaxNativeAdLoader(request: MediationNativeAdRequest) :
    AppLovinAdLoader(request.unitId, MaxAdFormat.NATIVE) {

    fun getAdUnitId() = unitId
}
