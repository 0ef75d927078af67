/*
 * Connects the Ogury SDK to the mediation layer. initAds checks the app ID, applies the logging
 * level and child privacy flag, then starts Ogury with this adapter as the start listener. Ogury
 * answers through onStarted or onFailed, which settle the pending initRequest. The loadAd
 * overloads hand each request to a format-specific loader, while short banners fall back to the
 * base class.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ogury.OguryBannerLoader
import com.velvovik.adapters.ogury.OguryErrorMapper
import com.velvovik.adapters.ogury.OguryInterstitialLoader
import com.velvovik.adapters.ogury.OguryRewardedLoader
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.ogury.ad.interstitial.ui.InterstitialActivity
import com.ogury.core.OguryError
import com.ogury.core.internal.IntegrationLogger
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener
import kotlin.reflect.KClass

class OguryAdapter : MediationAdapterBase(), OguryOnStartListener {

    override fun initAds(request: MediationInitAdRequest) {
        // An ID of any length other than 16 fails at once with code 10, and Ogury.start is never
        // reached.
        if (request.appID.length != 16) {
            return request.onFailure(
                AdError(10, "App Id is invalid")
            )
        }
        val context = contextService.context
        // Logging level and child privacy are set before Ogury.start, so the SDK starts with them
        // already in place.
        onDebugModeChanged(CAS.settings.debugMode)
        onUserPrivacyChanged(request.privacy)
        Ogury.start(context, request.appID, this)
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // A 320x50 banner reaches the Ogury loader, while a size with height 32 goes to the base
        // implementation.
        return if (request.adSize.height >= 50) OguryBannerLoader(request)
        else super.loadAd(request)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        return OguryInterstitialLoader(request)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return OguryRewardedLoader(request)
    }

    override fun onDebugModeChanged(debug: Boolean) {
        IntegrationLogger.setLevel(
            if (debug) 3 else 6
        )
    }

    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        val coppa = privacy.isAppliesCOPPA("Ogury")
        // Child privacy flags: 8/4 when GDPR applies, 2/1 otherwise, 0 when unknown
        val ogCoppa = if (coppa != null) {
            if (privacy.isAppliesGDPR) {
                if (coppa) 8
                else 4
            } else if (coppa) 2
            else 1
        } else 0
        // For example, GDPR applying with COPPA false gives 4, and COPPA true outside GDPR gives
        // 2.
        Ogury.applyChildPrivacy(ogCoppa)
    }

    override fun onStarted() {
        initRequest.onSuccess()
    }

    /**
     * Ogury errors are translated by OguryErrorMapper before they fail the init request.
     */
    override fun onFailed(error: OguryError) {
        initRequest.onFailure(OguryErrorMapper.toAdError(error))
    }

    override fun getAdapterVersion(): String = "0.4.0.1"

    override fun getSDKVersion(): String = Ogury.getSdkVersion()

    override fun getMinSDKVersion(): String = "6.0.1"

    override fun getNetworkClass(): KClass<out Any> = InterstitialActivity::class

    override fun supportBidding(): Int = 8199

}
