/*
 * Passes the request's unitId, bid response and format value to YsoNetwork to make the ad, so the
 * bid response has to be set before load.
 */
package com.velvovik.adapters.ysonetwork

import com.velvovik.adapters.StandInAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.ysocorp.ysonetwork.YsoNetwork

/** Loads the YsoNetwork ad of the request's bid response (the adapter checks it is there). */
abstract class YsoLoader : StandInAdLoader() {
    override fun createAd(request: MediationAdUnitRequest) =
        YsoNetwork.createAd(request.unitId, request.bidResponse, request.format.value)
}
