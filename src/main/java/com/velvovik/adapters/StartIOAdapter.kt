/*
 * Connects the Start.io SDK to mediation. initAds builds ad preferences from CAS targeting,
 * switches the SDK into mediation mode and initializes it with this adapter as the callback
 * Runnable, whose run() marks the pending initRequest successful. Test ads and privacy settings
 * are applied after that call. Privacy values are stored as SDK extras, and each ad format maps to
 * a Start.io loader, with one banner size id left to the base class.
 */
package com.velvovik.adapters

import android.util.Log
import com.velvovik.adapters.startio.StartIOBannerLoader
import com.velvovik.adapters.startio.StartIOFullscreenLoader
import com.velvovik.adapters.startio.StartIONativeLoader
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.startapp.sdk.ads.interstitials.OverlayActivity
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import kotlin.reflect.KClass

class StartIOAdapter : MediationAdapterBase(), Runnable {

    override fun initAds(request: MediationInitAdRequest) {
        // An empty app ID fails with code 10 before any SDK call is made.
        if (request.appID.isEmpty())
            return request.onFailure(AdError(10, "App Id is not set"))

        val context = contextService.context
        val targeting = CAS.targetingOptions

        val adPreferences = SDKAdPreferences()
        // Age 0 counts as unset and is not passed on, and any gender value other than 1 or 2
        // leaves the gender preference unset.
        if (targeting.age != 0) adPreferences.setAge(targeting.age)
        // Gender: 1 - male, 2 - female
        if (targeting.gender == 1)
            adPreferences.setGender(SDKAdPreferences.Gender.MALE)
        else if (targeting.gender == 2)
            adPreferences.setGender(SDKAdPreferences.Gender.FEMALE)

        // Mediation mode is enabled before initParams, tagged with "CAS" and this adapter's
        // version.
        StartAppSDK.enableMediationMode(context, "CAS", getAdapterVersion())

        StartAppSDK.initParams(context, request.appID)
            .setSdkAdPrefs(adPreferences)
            .setCallback(this)
            .init()

        if (request.isTestRequest)
            StartAppSDK.setTestAdsEnabled(true)

        onUserPrivacyChanged(request.privacy)
    }

    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        try {
            val extras = StartAppSDK.getExtras(contextService.context).edit()
            val gdpr = privacy.hasConsentGDPR("StartIO")
            // Each privacy flag is written only when the privacy object gives a non-null answer,
            // so an unknown value writes no key.
            if (gdpr != null) extras.putBoolean("medPas", gdpr)
            val ccpa = privacy.isOutSaleCCPA("StartIO")
            if (ccpa != null) extras.putBoolean("medCCPA", ccpa)
            val coppa = privacy.isAppliesCOPPA("StartIO")
            if (coppa != null) extras.putBoolean("medAgeRestrict", coppa)
            extras.apply()
        } catch (e: Throwable) {
            // Any failure while writing extras is swallowed; it is logged with its stack trace
            // only in debug mode.
            if (CAS.settings.debugMode)
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: onUserPrivacyChanged"
                        + ": ${Log.getStackTraceString(e)}")
        }
    }

    override fun run() = initRequest.onSuccess()

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // Banner size id 3 goes to the base implementation; every other id gets a Start.io banner
        // built from the unit id alone.
        return if (request.adSizeId == 3)
            super.loadAd(request) else StartIOBannerLoader(request.unitId)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader {
        // Interstitial and rewarded share one loader class and differ only in ad mode: AUTOMATIC
        // here, REWARDED_VIDEO for rewarded.
        return StartIOFullscreenLoader(StartAppAd.AdMode.AUTOMATIC, request.unitId)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader {
        return StartIOFullscreenLoader(StartAppAd.AdMode.REWARDED_VIDEO, request.unitId)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader {
        // The native loader is built without any data from the request.
        return StartIONativeLoader()
    }

    override fun getSDKVersion(): String = StartAppSDK.getVersion()

    override fun getNetworkClass(): KClass<out Any> = OverlayActivity::class

    override fun getAdapterVersion(): String = "0.4.0.1"

    override fun getMinSDKVersion(): String = "5.1.0"

    override fun supportBidding(): Int = 8207

}
