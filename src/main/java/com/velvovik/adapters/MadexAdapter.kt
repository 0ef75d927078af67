/*
 * Adapts the Madex SDK to the mediation framework. initAds checks the OS level, the publisher ID
 * length and the COPPA and CCPA flags. It then sets the endpoint, cabinet and locale parameters
 * before starting Madex with this object as listener. The listener callbacks complete the shared
 * initRequest. Interstitial and rewarded requests get Madex loaders built from the unit ID alone.
 */
package com.velvovik.adapters

import android.os.Build

import com.velvovik.adapters.madex.MadexErrorReporter
import com.velvovik.adapters.madex.MadexInterstitialAdLoader
import com.velvovik.adapters.madex.MadexRewardedAdLoader
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

import kotlin.reflect.KClass

import dortanex.tech.core.InitializationListener
import dortanex.tech.madex.Madex
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity
import dortanex.tech.unfiled.AdException

@Suppress(
    "StringFormatInvalid", "KDocUnresolvedReference", "UNUSED",
    "RedundantSuspendModifier", "MemberVisibilityCanBePrivate"
)
class MadexAdapter : MediationAdapterBase(), InitializationListener {

    override fun getAdapterVersion(): String {
        return "0.4.0.1"
    }

    override fun getNetworkClass(): KClass<*> {
        return InterstitialAdActivity::class
    }

    override fun getMinSDKVersion(): String {
        return "1.6.0"
    }

    override fun getSDKVersion(): String {
        return Madex.getSdkVersion()
    }

    override fun supportBidding(): Int {
        return 8198
    }

    override fun initAds(request: MediationInitAdRequest) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            request.onFailure(AdError(10, "Publisher ID is invalid"))
            return
        }
        // An empty app ID is replaced by a default of the required length, so only a non-empty ID
        // of the wrong length fails the check below.
        val publisherID = request.appID.ifEmpty {
            "00000000-0000-0000-0000-000000000000"
        }
        if (publisherID.length != 36) {
            request.onFailure(AdError(10, "Publisher ID has invalid size"))
        } else if (initRequest.privacy.isAppliesCOPPA("Madex") == true
            || initRequest.privacy.isOutSaleCCPA("Madex") == true
        ) {
            // Either COPPA or CCPA applying blocks initialization. Both flags are read from the
            // stored initRequest.
            request.onFailure(AdError(2, "Madex Ads does not provide monetization under the COPPA or CCPA restrictions."))
        } else {
            // Debug mode and all custom parameters are set before initialize, so the SDK starts
            // with them.
            onDebugModeChanged(CAS.settings.debugMode)
            val endpointUrl = request.getStrParameter("endpoint") ?: "https://madex.world"
            Madex.setCustomParams("PUBLISHER_URL", if (endpointUrl.startsWith("http"))
                endpointUrl else "https://$endpointUrl")
            Madex.setCustomParams("CABINET", request.getStrParameter("cabinet") ?: "Madex")
            Madex.setCustomParams("LOCALE", "en")
            Madex.initialize(
                publisherID,
                this
            )
        }
    }

    override fun isInitialized(): Boolean {
        return Madex.isInitialized()
    }

    override fun onDebugModeChanged(debug: Boolean) {
        Madex.enableDebug(debug)
    }

    override fun onInitializeSuccess() {
        initRequest.onSuccess()
    }

    /**
     * The error is reported first. A message mentioning a failed host name lookup maps to code 10
     * with that message. Any other failure, including a null error, maps to code 0 with the
     * error's description.
     */
    override fun onInitializeFailed(error: AdException?) {
        MadexErrorReporter.report(this, error)
        val message = error?.message
        if (message?.contains("No address associated with hostname") == true) {
            initRequest.onFailure(AdError(10, message))
        } else {
            initRequest.onFailure(AdError(0, error?.description))
        }
    }

    /**
     * No unit ID check is made here, and the loader receives the ID as given.
     */
    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return MadexInterstitialAdLoader(request.unitId)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return MadexRewardedAdLoader(request.unitId)
    }

}
