/*
 * Creates the Ogury ad from the request's unit and format value; failure codes from
 * StandInAdLoader pass through OguryError and OguryErrorMapper on their way to the request.
 */
package com.velvovik.adapters.ogury

import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest

/** Loads an Ogury ad of the request's unit and format. */
abstract class OguryLoader : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        Ogury.createAd(request.unitId, request.format.value)

    override fun toError(code: Int, message: String?) =
        OguryErrorMapper.toAdError(OguryError(code, message))
}
