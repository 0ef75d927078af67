/*
 * The placement is fixed when the loader is made; each load asks it for an ad of the request's
 * format value, so the placement's type has to match that format.
 */
package com.velvovik.adapters.hyprmx

import com.hyprmx.android.sdk.placement.Placement
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest

/** A HyprMX interstitial or rewarded ad of a placement whose type matches the request. */
class HyprMXFullscreenAdLoader(
    private val placement: Placement,
    request: MediationAdUnitRequest
) : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        placement.createAd(request.format.value)
}
