/*
 * Makes a StartApp native ad; unlike the banner loader, it takes the tag from each request's
 * unitId.
 */
package com.velvovik.adapters.startio

import com.startapp.sdk.adsbase.StartAppSDK
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/** A StartApp native ad for the request's ad tag. */
class StartIONativeLoader : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        StartAppSDK.createAd(request.unitId, StandInAd.NATIVE)
}
