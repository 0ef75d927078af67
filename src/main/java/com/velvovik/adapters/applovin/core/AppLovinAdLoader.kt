/*
 * Makes the AppLovin ad for StandInAdLoader only when the holder's SDK is set and initialized.
 * Otherwise it reports NOT_INITIALIZED to the request itself and returns null, so no ad loads;
 * load has already stored that request before this runs.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAdFormat
import com.cleversolutions.ads.AdError
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/** Loads an AppLovin ad of [format] for [unitId] through the held SDK, once it is initialized. */
abstract class AppLovinAdLoader(protected val unitId: String, private val format: MaxAdFormat) :
    StandInAdLoader() {

    override fun createAd(request: MediationAdUnitRequest): StandInAd? {
        val sdk = AppLovinSdkHolder.getSdk()
        if (sdk?.isInitialized == true) return sdk.createAd(unitId, format)
        request.onFailure(AdError.NOT_INITIALIZED)
        return null
    }
}
