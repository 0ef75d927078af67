/*
 * Connects the AppLovin SDK to the mediation framework. initAds checks the app key, collects MAX
 * ad unit IDs from "Core" configurations into adUnitIds, applies privacy and settings, and starts
 * the SDK with this object as the completion listener. Whether any unit IDs were collected decides
 * both the context handed to the SDK and whether it starts under the "max" or "cas" provider. The
 * SDK instance is shared through AppLovinSdkHolder, which isInitialized and the settings callbacks
 * read. Each loadAd overload sends "Core" requests to MAX loaders after checking the unit ID
 * against adUnitIds, and other requests to direct AppLovin loaders or the base class.
 */
package com.velvovik.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velvovik.adapters.applovin.AppLovinBannerAdLoader
import com.velvovik.adapters.applovin.AppLovinInterstitialAdLoader
import com.velvovik.adapters.applovin.AppLovinRewardedAdLoader
import com.velvovik.adapters.applovin.MaxMediationSetup
import com.velvovik.adapters.applovin.core.AppLovinSdkHolder
import com.velvovik.adapters.applovin.core.MaxBannerAdLoader
import com.velvovik.adapters.applovin.core.MaxFullscreenAdLoader
import com.velvovik.adapters.applovin.core.MaxNativeAdLoader
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

import java.util.HashSet

import kotlin.reflect.KClass

@Suppress(
    "StringFormatInvalid", "KDocUnresolvedReference", "UNUSED",
    "RedundantSuspendModifier", "MemberVisibilityCanBePrivate"
)
open class AppLovinAdapter : MediationAdapterBase(),
    AppLovinSdk.SdkInitializationListener {

    /**
     * Native loader kept for reuse. Only the first Core native request sets it, and nothing here
     * clears it.
     */
    private var nativeLoader: MaxNativeAdLoader? = null
    /**
     * Filled in initAds. validateUnitId rejects any Core request whose ID is not in this set, so
     * Core loads depend on initAds having run first. Duplicate IDs across configurations are
     * stored once.
     */
    private val adUnitIds = HashSet<String>()
    /**
     * Read from metadata on every access. When it equals "max", onSdkInitialized opens the
     * mediation debugger.
     */
    private val isMaxMode: Boolean
        get() = getMetaData("OpenTestSuit") == "max"

    override fun getAdapterVersion(): String {
        return "0.4.0.1"
    }

    override fun getNetworkClass(): KClass<*> {
        return AppLovinFullscreenActivity::class
    }

    override fun getMinSDKVersion(): String {
        return "13.0.1"
    }

    override fun getSDKVersion(): String {
        return AppLovinSdk.VERSION
    }

    /**
     * Returns a message only when the manifest declares 'applovin.sdk.key'. Any lookup failure,
     * including a missing metaData bundle, is caught, logged in debug mode, and yields null.
     */
    override fun getIntegrationError(context: Context): String? {
        try {
            val applicationContext = context.applicationContext
            val metaData = applicationContext.packageManager.getApplicationInfo(
                applicationContext.packageName,
                PackageManager.GET_META_DATA
            ).metaData
            if (metaData.containsKey("applovin.sdk.key")) {
                return "The AppLovin SDK was integrated incorrectly." +
                        "\nPlease remove <meta-data> with 'applovin.sdk.key' name from the AndroidManifest.xml."
            }
        } catch (e: Throwable) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: $e")
            }
        }
        return null
    }

    /**
     * The checks run in order and each failure ends the call: empty ID, then a length other than
     * 86, then COPPA applying. A null COPPA answer does not block.
     */
    override fun initAds(request: MediationInitAdRequest) {
        if (request.appID.isEmpty()) {
            request.onFailure(AdError(10, "App Id not configured"))
            return
        } else if (request.appID.length != 86) {
            request.onFailure(AdError(10, "App Id has invalid size"))
            return
        } else if (request.privacy.isAppliesCOPPA("AppLovin") == true) {
            request.onFailure(AdError(2, "Blocked under COPPA restrictions"))
            return
        }

        // Only "Core" configurations are scanned, and only keys ending in "_id" or "mrec" are
        // read. For example, "banner_id" and "mrec" are taken, while "banner" is skipped.
        for (config in request.configurations) {
            if (config.unitLabel != "Core") continue
            for (key in config.parameterKeys) {
                if (!key.endsWith("_id") && !key.endsWith("mrec")) continue
                val unitId = config.getParameter(key)
                if (unitId != null) {
                    adUnitIds.add(unitId.toString())
                }
            }
        }

        // Configured "Core" placements switch the SDK to MAX mediation
        val isMaxMediation = adUnitIds.isNotEmpty()

        val context = if (isMaxMediation) contextService.activity
        else contextService.context

        // Privacy is applied before getInstance and initialize, so the SDK starts with the consent
        // values already set.
        onUserPrivacyChanged(request.privacy)

        val sdk = AppLovinSdk.getInstance(context)
        AppLovinSdkHolder.setSdk(sdk)

        // A non-empty key already on the SDK that differs from the configured app ID fails
        // initialization. A matching key or an absent key passes.
        val currentAppID = sdk.sdkKey
        if (!currentAppID.isNullOrEmpty() && currentAppID != request.appID) {
            request.onFailure(AdError(10, "Invalid <meta-data> with applovin.sdk.key in the AndroidManifest.xml, please remove it."))
            return
        }
        val settings = sdk.settings
        settings.setExtraParameter("disable_all_logs", "true")
        settings.setExtraParameter("run_in_release_mode", "true")
        // The identifier is set only when targeting provides one. Null leaves it untouched.
        CAS.targetingOptions.userID?.let { userID ->
            settings.setUserIdentifier(userID)
        }

        settings.termsAndPrivacyPolicyFlowSettings.isEnabled = false
        settings.isMuted = CAS.settings.mutedAdSounds
        settings.isCreativeDebuggerEnabled = false

        if (isMaxMediation) {
            // A failure here is swallowed, so initialization still continues. It is logged only in
            // debug mode.
            try {
                MaxMediationSetup.prepare(sdk)
            } catch (e: Throwable) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: $e")
                }
            }
        }

        // In MAX mode the collected unit IDs are sent. Otherwise the "cas" provider and plugin
        // version are sent. Completion arrives in onSdkInitialized.
        val initConfig = AppLovinSdkInitializationConfiguration.builder(request.appID, context)
        if (isMaxMediation) {
            initConfig.setMediationProvider("max")
                .setAdUnitIds(adUnitIds.toMutableList())
        } else {
            initConfig.setMediationProvider("cas")
                .setPluginVersion("0.4.0.1")
        }

        sdk.initialize(initConfig.build(), this)
    }

    /**
     * False both before initAds stores the SDK and while it is still initializing.
     */
    override fun isInitialized() = AppLovinSdkHolder.getSdk()?.isInitialized == true

    /**
     * A Core banner with adSizeId 3 falls back to the base class, and other Core sizes need a
     * validated unit ID. Non-Core requests use the direct loader only for adSizeId 0 or 1.
     */
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            if (request.adSizeId == 3) {
                return super.loadAd(request)
            }
            val unitId = validateUnitId(request) ?: return null
            return MaxBannerAdLoader(unitId)
        } else {
            if (request.adSizeId == 0
                || request.adSizeId == 1
            ) {
                return AppLovinBannerAdLoader(request.unitId)
            }
        }
        return super.loadAd(request)
    }

    /**
     * The ID must be exactly 16 characters and must have been collected in initAds. Otherwise the
     * failure is reported on the request and null is returned, which callers pass straight back as
     * no loader.
     */
    private fun validateUnitId(request: MediationAdUnitRequest): String? {
        if (request.unitId.length != 16) {
            request.onFailure(AdError(10, "Placement ID '${request.unitId}' must be 16 chars long"))
            return null
        }
        if (request.unitId !in adUnitIds) {
            request.onFailure(AdError(10, "Placement ID '${request.unitId}' is not configured"))
            return null
        }
        return request.unitId
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            return MaxFullscreenAdLoader(unitId, MaxAdFormat.APP_OPEN)
        } else {
            return AppLovinInterstitialAdLoader(request.unitId)
        }
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            return MaxFullscreenAdLoader(unitId, MaxAdFormat.INTERSTITIAL)
        } else {
            return AppLovinInterstitialAdLoader(request.unitId)
        }
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            return MaxFullscreenAdLoader(unitId, MaxAdFormat.REWARDED)
        } else {
            return AppLovinRewardedAdLoader(request.unitId)
        }
    }

    /**
     * The first Core request creates and caches a loader, and a later request with the same unit
     * ID gets the cached one. A different unit ID gets a fresh loader that is not cached, so the
     * first one stays.
     */
    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            val loader = nativeLoader
            if (loader == null) {
                val newLoader = MaxNativeAdLoader(request)
                nativeLoader = newLoader
                return newLoader
            }
            if (loader.getAdUnitId() != unitId) return MaxNativeAdLoader(request)
            return loader
        } else {
            return super.loadAd(request)
        }
    }

    override fun onDebugModeChanged(debug: Boolean) {
        AppLovinSdkHolder.getSdk()?.settings?.setVerboseLogging(debug)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        AppLovinSdkHolder.getSdk()?.settings?.isMuted = muted
    }

    /**
     * Each setting is passed on only when the privacy object gives an answer for AppLovin. A null
     * answer leaves the stored AppLovin value unchanged.
     */
    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        val context = contextService.context
        privacy.hasConsentGDPR("AppLovin")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        privacy.isOutSaleCCPA("AppLovin")?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }

    /**
     * Runs when initialize completes. Errors from finishing MAX setup are only logged, and success
     * is then reported on the stored initRequest.
     */
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        if (isMaxMode) {
            AppLovinSdkHolder.getSdk()?.showMediationDebugger()
        }
        try {
            MaxMediationSetup.complete()
        } catch (e: Throwable) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: $e")
            }
        }
        initRequest.onSuccess()
    }

}
