/*
 * Picks the kind of ad from the mode fixed at construction: REWARDED_VIDEO makes a rewarded ad and
 * any other mode makes an interstitial, both for the constructor's tag.
 */
package com.velvovik.adapters.startio

import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import standin.StandInAd

/** A StartApp interstitial (AUTOMATIC) or rewarded video (REWARDED_VIDEO) for the ad tag. */
class StartIOFullscreenLoader(private val mode: StartAppAd.AdMode, private val unitId: String) :
    StandInAdLoader() {

    override fun createAd(request: MediationAdUnitRequest) = StartAppSDK.createAd(
        unitId,
        if (mode == StartAppAd.AdMode.REWARDED_VIDEO) StandInAd.REWARDED else StandInAd.INTERSTITIAL
    )
}
