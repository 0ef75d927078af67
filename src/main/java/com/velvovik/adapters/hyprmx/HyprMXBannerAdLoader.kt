/*
 * Looks up the HyprMX placement named by the request's unitId on each load and asks it for a
 * banner ad.
 */
package com.velvovik.adapters.hyprmx

import com.hyprmx.android.sdk.core.HyprMX
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/** A HyprMX banner of the request's placement. */
class HyprMXBannerAdLoader : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        HyprMX.getPlacement(request.unitId).createAd(StandInAd.BANNER)
}
