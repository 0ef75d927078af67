/*
 * Connects YsoNetwork as a bidding network. Initialization calls the SDK with the application and
 * reports the outcome, collectSignals returns the SDK signal for bidding, and each loadAd first
 * requires a bid response on the request, building a loader only when one is present.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ysonetwork.YsoBannerLoader
import com.velvovik.adapters.ysonetwork.YsoInterstitialLoader
import com.velvovik.adapters.ysonetwork.YsoRewardedLoader
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.webview.YNWebViewActivity
import kotlin.reflect.KClass

class YsoNetworkAdapter : MediationAdapterBase() {

    /**
     * Initialization state is read from the SDK rather than kept by the adapter.
     */
    override fun isInitialized(): Boolean = YsoNetwork.isInitialize()

    override fun initAds(request: MediationInitAdRequest) {
        try {
            // Success is reported as soon as initialize returns; a thrown exception fails the
            // request with code 0 and the exception text.
            YsoNetwork.initialize(request.contextService.application)
            request.onSuccess()
        } catch (e: Throwable) {
            request.onFailure(AdError(0, e.toString()))
        }
    }

    /**
     * Fails the request itself when no bid response is attached, so on a false result the caller
     * only has to return null.
     */
    private fun checkBidResponse(request: MediationAdUnitRequest): Boolean {
        if (request.bidResponse != null)
            return true
        request.onFailure(AdError(0, "Required bid response"))
        return false
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return if (checkBidResponse(request)) YsoBannerLoader(request) else null
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return if (checkBidResponse(request)) YsoInterstitialLoader(request) else null
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return if (checkBidResponse(request)) YsoRewardedLoader(request) else null
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // A null signal fails the signal request with code 0.
        val signal = YsoNetwork.getSignal()
        if (signal != null) request.onSuccess(signal)
        else request.onFailure(AdError(0))
    }

    override fun getSDKVersion(): String = YsoNetwork.getSdkVersion()

    override fun getNetworkClass(): KClass<out Any> = YNWebViewActivity::class

    override fun getAdapterVersion(): String = "0.4.0.1"

    override fun supportBidding(): Int = 9223

}
