/*
 * Adapts the HyprMX SDK to the mediation framework. initAds checks the app ID and OS level, sets
 * debug logging, consent and mediation provider details, then starts HyprMX with this object as
 * listener. onInitialized reapplies privacy and completes the shared initRequest. Interstitial and
 * rewarded loads look up a placement by unit ID and need its type to match the format. Banners
 * under 50 high go to the base class, and bidding signals come from the HyprMX session token.
 */
package com.velvovik.adapters

import android.os.Build

import com.velvovik.adapters.hyprmx.HyprMXBannerAdLoader
import com.velvovik.adapters.hyprmx.HyprMXFullscreenAdLoader
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties

import kotlin.reflect.KClass

@Suppress("StringFormatInvalid", "KDocUnresolvedReference", "UNUSED", "RedundantSuspendModifier")
class HyprMXAdapter : MediationAdapterBase(), HyprMXIf.HyprMXInitializationListener {

    override fun getAdapterVersion(): String {
        return "0.4.0.1"
    }

    override fun getNetworkClass(): KClass<*> {
        return HyprMXRequiredInformationActivity::class
    }

    override fun getMinSDKVersion(): String {
        return "6.4.2"
    }

    override fun getSDKVersion(): String {
        return getConstValue(HyprMXProperties::class.java, "version")
    }

    override fun supportBidding(): Int {
        return 8199
    }

    /**
     * A CCPA opt-out or an explicit GDPR refusal declines consent even if the other answer is
     * positive. Consent is given only for explicit GDPR consent without an opt-out. For example,
     * consent true with outSale true yields CONSENT_DECLINED, and both null yields
     * CONSENT_STATUS_UNKNOWN.
     */
    private fun toConsentStatus(privacy: MediationPrivacy): ConsentStatus {
        val consent = privacy.hasConsentGDPR("HyprMX")
        val outSale = privacy.isOutSaleCCPA("HyprMX")
        if (outSale == true || consent == false) {
            return ConsentStatus.CONSENT_DECLINED
        }
        if (consent == true) {
            return ConsentStatus.CONSENT_GIVEN
        }
        return ConsentStatus.CONSENT_STATUS_UNKNOWN
    }

    override fun initAds(request: MediationInitAdRequest) {
        if (request.appID.isEmpty()) {
            request.onFailure(AdError(10, "App Id not configured"))
            return
        }
        // Devices below API 28 fail before any HyprMX call is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            request.onFailure(AdError(2, "HyprMX requires Android OS version API 28 or newer"))
            return
        }
        val context = contextService.context
        // Logging and consent are set before initialize, so they apply from the start.
        onDebugModeChanged(CAS.settings.debugMode)
        onUserPrivacyChanged(request.privacy)
        // Each of the three values comes from a request parameter when present. Otherwise the
        // defaults are "cas_ai", the CAS SDK version and this adapter's version.
        HyprMX.setMediationProvider(
            request.getStrParameter("cas_mediation") ?: "cas_ai",
            request.getStrParameter("cas_mediation_sdk_ver") ?: CAS.getSDKVersion(),
            request.getStrParameter("cas_mediation_ver") ?: getAdapterVersion()
        )
        HyprMX.initialize(context, request.appID, this)
    }

    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        HyprMX.setConsentStatus(toConsentStatus(privacy))
        // Age restriction is sent only when COPPA has an answer. Null leaves HyprMX's setting
        // unchanged.
        privacy.isAppliesCOPPA("HyprMX")?.let {
            HyprMX.setAgeRestrictedUser(it)
        }
    }

    override fun onDebugModeChanged(debug: Boolean) {
        HyprMXLog.enableDebugLogs(debug)
    }

    /**
     * On success, privacy from the stored initRequest is applied again before success is reported.
     * On failure, the message from HyprMX is passed on with code 0.
     */
    override fun onInitialized(result: InitResult) {
        if (result.isSuccess) {
            onUserPrivacyChanged(initRequest.privacy)
            initRequest.onSuccess()
        } else {
            initRequest.onFailure(AdError(0, result.message))
        }
    }

    override fun isInitialized(): Boolean {
        return HyprMX.getInitializationState() == HyprMXState.INITIALIZATION_COMPLETE
    }

    /**
     * Heights under 50 go to the base class. Any other size gets a HyprMX banner loader, which is
     * built without a unit ID.
     */
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        if (request.adSize.height < 50) {
            return super.loadAd(request)
        }
        return HyprMXBannerAdLoader()
    }

    /**
     * Returns the placement only when its type equals expectedType. An INVALID type or a different
     * type reports a failure on the request and returns null, so the loadAd callers return no
     * loader.
     */
    private fun findPlacement(
        request: MediationAdUnitRequest,
        expectedType: PlacementType
    ): Placement? {
        val placement = HyprMX.getPlacement(request.unitId)
        if (placement.type == PlacementType.INVALID) {
            request.onFailure(AdError(0, "Placement is invalid"))
        } else if (placement.type != expectedType) {
            request.onFailure(AdError(10, "Placement type is not match"))
        } else return placement
        return null
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return findPlacement(request, PlacementType.INTERSTITIAL)?.let {
            HyprMXFullscreenAdLoader(it, request)
        }
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return findPlacement(request, PlacementType.REWARDED)?.let {
            HyprMXFullscreenAdLoader(it, request)
        }
    }

    /**
     * The session token serves as the bidding signal. A null token fails the request with code 0.
     */
    override fun collectSignals(request: MediationAdSignalRequest) {
        val signal = HyprMX.sessionToken()
        if (signal != null) request.onSuccess(signal) else
            request.onFailure(AdError(0))
    }

}
