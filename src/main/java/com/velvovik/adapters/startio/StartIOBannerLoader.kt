/*
 * Makes a StartApp banner for the tag given at construction, rather than the tag in the request.
 */
package com.velvovik.adapters.startio

import com.startapp.sdk.adsbase.StartAppSDK
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/** A StartApp banner for the ad tag. */
class StartIOBannerLoader(private val unitId: String) : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        StartAppSDK.createAd(unitId, StandInAd.BANNER)
}
