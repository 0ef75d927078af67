/*
 * Loads a remote configuration, applies it, starts network adapters and hands out one ad loader
 * per format. The constructor fills remoteConfig from a local cache, then a fallback, then
 * defaults. initAds either applies that configuration at once or enqueues a RemoteConfigRequest
 * built with this adapter. applyConfig sorts out errors, installs a new configuration, initializes
 * shared services and then calls run, which finishes setup, rebuilds existing loaders and reports
 * success. reportError is the one path that notifies init listeners. adLoaders, contentCache and
 * pendingRequests are indexed by AdFormat.value, and pendingRequests is only touched under lock.
 */
package com.velvovik.internal.mediation

import android.content.Context
import android.util.Log
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.ErrorFormatter
import com.velvovik.internal.ErrorLog
import com.velvovik.internal.InternalUtils
import com.velvovik.internal.content.AdContentFactory
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.integration.CASIntegration
import com.velvovik.internal.services.RemoteConfigRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.services.ServiceRegistry
import com.velvovik.internal.services.TenjinService
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * The constructor's casId parameter differs from the casId property below. run is both the
 * Runnable entry point and the method applyConfig calls directly at its end.
 */
internal class MainAdAdapter(
    context: Context,
    casId: String
) : MediationAdapterBase(), Runnable {

    @JvmField
    val serviceRegistry = ServiceRegistry()

    @JvmField
    var remoteConfig: RemoteConfigData

    /**
     * Slots start null and are filled lazily by getAdLoader. run replaces the whole array, so a
     * caller should not keep a reference to it across a configuration update.
     */
    @JvmField
    var adLoaders = arrayOfNulls<AdapterLoader>(7)

    @JvmField
    val contentCache = arrayOfNulls<AdContentFactory>(7)

    /**
     * Read and changed only inside synchronized(lock): run clears every slot and
     * disableConfiguration removes from one.
     */
    @JvmField
    val pendingRequests = arrayOfNulls<ArrayList<AdConfiguration>>(7)

    @JvmField
    val lock = Any()

    @JvmField
    var adsManager: MediationManagerImpl? = null

    /**
     * Reads config.casId, which init sets through applyCasId, so it matches the constructor
     * argument once construction finishes.
     */
    val casId: String get() = config.casId

    override fun getAdapterVersion(): String = "4.0.1-rc1"

    override fun getSDKVersion(): String = "4.0.1-rc1"

    override fun getNetworkClass(): KClass<*> = CAS::class

    init {
        val configKey = InternalUtils.toConfigKey(casId)
        val app = context.applicationContext ?: context
        // Sources are tried in order: cache, then fallback, then an empty RemoteConfigData, so
        // remoteConfig is never null.
        val data = RemoteConfigStore.readCache(app, configKey)
            ?: RemoteConfigStore.readFallback(app, configKey)
            ?: RemoteConfigData()

        remoteConfig = data
        if (ServiceLocator.isTestMode()) {
            // In test mode the test configuration is the base and the cached data is merged into
            // it, rather than replacing it.
            remoteConfig = RemoteConfigStore.testConfig().apply {
                merge(data)
            }
        }

        this.config.applyCasId(casId)
        this.config.setDisplayName("Main")
        this.config.attachAdapter(33, this)
    }

    override fun initAds(request: MediationInitAdRequest) {
        // The class name changes when proguard rules are missing
        if (MainAdAdapter::class.simpleName != "MainAdAdapter") {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": Failed to find some required classes. Please ensure proguard rules have not been omitted from the build."
            )
        }
        try {
            // Used only as a probe: if wrap throws, the logged message reports a non-standard
            // org.json implementation; initialization continues either way.
            JSONObject.wrap(JSONObject.NULL)
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": Detected non-Android core JSON library. Please double-check that none of your third party libraries include custom implementation of org.json.JSONObject." +
                        ErrorFormatter.format(t, StringBuilder(": "))
            )
        }

        // A test request whose CAS id has no dot, for example "demo", skips the server request and
        // applies the current configuration straight away.
        if (request.isTestRequest && !config.casId.contains('.')) {
            applyConfig(null, null)
            return
        }
        // run sets applied, so once a configuration has been applied, later initAds calls reuse it
        // without a new request.
        if (remoteConfig.applied) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Remote configuration applied from cache")
            }
            applyConfig(null, null)
            return
        }

        val application = ServiceLocator.contextService.application
        try {
            val requestUnit = RemoteConfigRequest(application, this)
            // An earlier reported error makes the request use an empty body. A failure while
            // building the full body also falls back to the empty body instead of aborting the
            // request.
            if (lastError == null) {
                try {
                    requestUnit.buildBody(application)
                } catch (t: Throwable) {
                    Log.println(
                        Log.WARN,
                        "CAS.AI",
                        logTag + ": Failed to create request body" + ": " + Log.getStackTraceString(t)
                    )
                    requestUnit.buildEmptyBody()
                }
            } else {
                requestUnit.buildEmptyBody()
            }
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Update Remote configuration")
            }
            requestUnit.enqueue()
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": Failed to create server request" + ErrorFormatter.format(t, StringBuilder(": "))
            )
            applyConfig(null, null)
        }
    }

    override fun run() {
        // region Check state
        if (ServiceLocator.isPostponed(this)) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": postponed")
            }
            return
        }
        // The consent manager may postpone after seeing the new remote config, so the postponement
        // check is repeated.
        if (ServiceLocator.consentManager.onRemoteConfig(remoteConfig)) {
            if (ServiceLocator.isPostponed(this)) return
        }
        if (ServiceLocator.isTestMode()) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                logTag + ": " + "complete (4.0.1-rc1) in TEST AD MODE '" + config.casId + "'" +
                        "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" +
                        "\nMake sure you replace these test ad mode to FALSE before publishing your app." +
                        "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            Log.println(
                Log.INFO,
                "CAS.AI",
                logTag + ": " + "complete (4.0.1-rc1) for '" + config.casId + "' from " + remoteConfig.region
            )
        }
        synchronized(lock) {
            for (i in pendingRequests.indices) {
                pendingRequests[i] = null
            }
        }
        // endregion

        // region Init all allowed networks
        val data = remoteConfig
        // Set before the networks start, so a later initAds sees the configuration as applied.
        data.applied = true
        data.networks.forEachIndexed { pos, netConfig ->
            if (netConfig != null) {
                // With early false, initNetwork only initializes an adapter whose early_init
                // parameter is 1.
                initNetwork(pos, false)
            }
        }
        // Called even when the networks array has no entry at this index; initNetwork returns
        // early if no real adapter is registered.
        initNetwork(3, false)
        // endregion

        // region Early Init from TEST SUITE
        ServiceLocator.serviceRegistry.getAdapter(9, null)
            .onUserPrivacyChanged(ServiceLocator.consentState)

        // The parameter selects a platform id that is initialized early with early true, bypassing
        // early_init. The "cas" branch schedules a CASIntegration through CASHandler.main and
        // yields null, so it starts no early network; unknown values do nothing.
        when (ServiceLocator.getStrParameter("OpenTestSuit")) {
            "max" -> 5
            "admob" -> 0
            "is" -> 14
            "cas" -> {
                adsManager?.let {
                    val unit = CASIntegration(it)
                    if (unit.host != null) {
                        CASHandler.main(2000, unit)
                    }
                }
                null
            }
            else -> null
        }?.let {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    logTag + ": " + AdPlatform.nameOf(it) + " Begin early init for Test Suit"
                )
            }
            initNetwork(it, true)
        }
        // endregion


        // region Init or Update Ad Loader Units
        val count = adLoaders.size
        // Only formats that already had a loader are rebuilt; null slots stay null until
        // getAdLoader creates them. The pending ad and config move to the new unit, which then
        // calls restore, and the old units are destroyed. If the factory returns null, the slot
        // becomes null and the old pending ad is dropped.
        val loaders = arrayOfNulls<AdapterLoader>(count)
        for (i in 0 until count) {
            val oldUnit = adLoaders[i]
            loaders[i] = if (oldUnit != null) {
                val settings = remoteConfig.formatSettings[oldUnit.format.value]
                val newUnit = AdLoaderFactory.create(
                    oldUnit.format,
                    config.casId,
                    remoteConfig,
                    settings
                )
                if (newUnit != null) {
                    newUnit.pendingAd = oldUnit.pendingAd
                    newUnit.pendingConfig = oldUnit.pendingConfig
                    newUnit.restore()
                }
                oldUnit.pendingAd = null
                for (unit in oldUnit.units) {
                    unit.destroy()
                }
                newUnit
            } else null
        }
        adLoaders = loaders
        // endregion

        // region Update Ad Configurations
        for (adConfig in remoteConfig.adConfigs) {
            // Cleared so each configuration is evaluated again against the new remote settings.
            adConfig.cachedResult = null
        }
        // endregion

        // region Reset error if Remote Config initialized successfully
        if (lastError != null) {
            // A successful run clears the stored error and resets the retry delay to 60000.
            lastError = null
            config.setRetryDelay(60000)
        }
        // endregion

        // region Init Tenjin
        ServiceLocator.tenjin?.let { tenjin ->
            val instance = tenjin.createInstance()
            // Tenjin setup runs only when an API key and an instance exist and the class is found
            // by reflection.
            if (tenjin.apiKey != null && instance != null) {
                val tenjinClass = InternalUtils.findClass(TenjinService.CLASS)
                if (tenjinClass != null) {
                    try {
                        // Consent is applied unless tenjin_set_consent is explicitly false; a
                        // missing parameter counts as true.
                        if (config.optBoolParameter("tenjin_set_consent") != false) {
                            val consentState = ServiceLocator.consentState
                            // Opts in unless privacyMode is 1 or GDPR consent is explicitly false;
                            // a null consent answer still opts in.
                            if (consentState.privacyMode != 1 && consentState.hasConsentGDPR("") != false) {
                                tenjinClass.getMethod("optIn").invoke(instance)
                            } else {
                                // No consent: opt out of tracking parameters
                                val optType = config.getStrParameter("tenjin_opt_out_list")
                                // No tenjin_opt_out_list means opting out of three default
                                // parameters. "none" opts in, "all" opts out fully, and any other
                                // value is split on commas, so "imei,advertising_id" opts out of
                                // those two. Spaces are not trimmed.
                                if (optType == null) {
                                    tenjinClass.getMethod(
                                        "optOutParams",
                                        Array<String>::class.java
                                    ).invoke(
                                        tenjin.instance,
                                        arrayOf(
                                            "advertising_id",
                                            "limit_ad_tracking",
                                            "imei"
                                        )
                                    )
                                } else if (optType == "none") {
                                    tenjinClass.getMethod("optIn").invoke(instance)
                                } else if (optType == "all") {
                                    tenjinClass.getMethod("optOut").invoke(instance)
                                } else {
                                    tenjinClass.getMethod(
                                        "optOutParams",
                                        Array<String>::class.java
                                    ).invoke(
                                        tenjin.instance,
                                        optType.split(',').toTypedArray()
                                    )
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        ErrorLog.log(
                            "Tenjin Service: Failed to set User consent",
                            ErrorFormatter.format(e, StringBuilder(": ")),
                            Log.ERROR,
                            "CAS.AI"
                        )
                    }

                    // Set events cache
                    try {
                        // Event caching stays on unless tenjin_cache is explicitly false.
                        val cache = config.optBoolParameter("tenjin_cache")
                        tenjinClass.getMethod("setCacheEventSetting", Boolean::class.javaObjectType)
                            .invoke(
                                instance,
                                cache != false
                            )
                    } catch (e: Throwable) {
                        ErrorLog.log(
                            "Tenjin Service: Failed to setCacheEventSetting",
                            ErrorFormatter.format(e, StringBuilder(": ")),
                            Log.ERROR,
                            "CAS.AI"
                        )
                    }
                    // Reached even when either reflective call failed, because each one catches
                    // its own Throwable.
                    tenjin.finish()
                }
            }
        }
        // endregion

        initRequest.onSuccess()

        // region Apply loading mode
        adsManager?.let {
            // Autoload is enabled only when loadingMode is not 5 and the format's bit is set. For
            // example, formatFlags 6 enables both caches, while 2 enables only contentCache.
            val enabled = CAS.settings.loadingMode != 5
            it.contentCache.setAutoload(
                enabled && (it.formatFlags and 2) == 2
            )
            it.rewardedCache.setAutoload(
                enabled && (it.formatFlags and 4) == 4
            )
        }
        // endregion

        reportError(null, null) // Notify initialize listeners
    }

    fun initNetwork(platformId: Int, early: Boolean) {
        // With early false, the adapter is initialized only if early_init is 1. That parameter
        // defaults to 1 when networkId is 3 and to 0 otherwise. Adapters left without remote
        // settings are never initialized here.
        val adapter = ServiceLocator.serviceRegistry.getAdapter(platformId, null)
        if (adapter === EmptyAdapter.instance) return
        adapter.config.applyRemote(remoteConfig, null)
        if (adapter.config.remoteSettings != null) {
            if (!early && adapter.config.getIntParameter(
                    "early_init",
                    if (adapter.config.networkId == 3) 1 else 0
                ) != 1
            ) return
            // prepareInit may return null, in which case nothing is built.
            adapter.config.prepareInit(casId, null)?.buildAndInit()
        }
    }

    fun applyConfig(newConfig: RemoteConfigData?, error: String?) {
        // "Connection failed" increments connectionFailures. The first two failures report
        // NO_CONNECTION and stop. From the third on, and for "Server error", setup continues on
        // the cached configuration unless it has no ad configs. "Bad internet" reports a
        // connection failure without counting. "Not registered ID" and unknown errors report code
        // 10 and stop.
        when (error) {
            "Connection failed" -> {
                if (++connectionFailures < 3) {
                    reportError(AdError.NO_CONNECTION, error)
                    return
                }
                if (remoteConfig.adConfigs.isEmpty()) {
                    reportError(AdError(0, error), error)
                    return
                }
            }
            "Server error" -> {
                if (remoteConfig.adConfigs.isEmpty()) {
                    reportError(AdError(0, error), error)
                    return
                }
            }
            "Not registered ID" -> {
                val message = "CAS ID is not registered in system: " + config.casId
                Log.println(Log.ERROR, "CAS.AI", logTag + ": " + message)
                reportError(AdError(10, error), error)
                return
            }
            "Bad internet" -> {
                reportError(AdError.NO_CONNECTION, "Connection failed")
                return
            }
            null -> Unit
            else -> {
                reportError(AdError(10, error), error)
                return
            }
        }

        // In test mode the server configuration is merged into the test configuration; otherwise
        // it replaces remoteConfig.
        if (newConfig != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Apply new remote configuration")
            }

            if (ServiceLocator.isTestMode()) {
                remoteConfig.merge(newConfig)
            } else {
                remoteConfig = newConfig
            }
        } else if (!ServiceLocator.networkMonitor.isConnected()) {
            reportError(AdError.NO_CONNECTION, "Connection failed")
            return // return and waiting connection.
        }

        // pendingJson is consumed here and cleared below, so mainParams and the paused networks
        // are taken from a given response only once.
        remoteConfig.pendingJson?.let { json ->
            config.mainParams = json.optJSONObject("mainConfig")?.let { mainConfig ->
                ConfigParser.parse(mainConfig)
            }

            InternalUtils.optStringArray(json, "pausedNets")?.let {
                ServiceLocator.serviceRegistry.pauseNetworks(it.toList(), "Remote config")
            }
        }

        // The default -1 leaves the executor unchanged; 0 or more sets the core pool size.
        val ioThreads = config.getIntParameter("io_threads", -1)
        if (ioThreads > -1) {
            CASHandler.ioExecutor.corePoolSize = ioThreads
        }

        // Each service is initialized with this adapter, in this order, before run starts the
        // networks. Tenjin follows only if present.
        arrayOf<InitializableService>(
            CAS.settings as AdsSettingsImpl,
            ServiceLocator.analytics,
            ServiceLocator.eventTracker,
            ServiceLocator.sessionTracker,
            ServiceLocator.consentState,
            serviceRegistry
        ).forEach { it.initialize(this) }
        ServiceLocator.tenjin?.initialize(this)
        remoteConfig.pendingJson = null

        // Runs synchronously on the caller's thread.
        run()
    }

    /**
     * Counts "Connection failed" errors; applyConfig compares it against 3 and does not reset it.
     */
    @JvmField
    var connectionFailures = 0

    /**
     * When null, reportError skips the main-thread notification. It is cleared after a
     * notification that carried no error.
     */
    @JvmField
    var initListeners: ArrayList<InitializationListener>? = null

    /**
     * Besides deduplicating reports, a non-null value makes initAds send an empty request body and
     * makes listeners receive consent status 11.
     */
    @JvmField
    var lastError: String? = null

    /**
     * A non-null error fails initRequest. A null errorMessage clears lastError. The same
     * errorMessage twice in a row returns early, so listeners are notified once per distinct error.
     */
    fun reportError(error: AdError?, errorMessage: String?) {
        if (error != null) {
            initRequest.onFailure(error)
        }

        if (errorMessage == null) {
            lastError = null
        } else if (lastError != errorMessage) {
            lastError = errorMessage
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": " + errorMessage)
            }
            val consentManager = ServiceLocator.consentManager
            consentManager.notifyStatus(11, consentManager.consentFlow?.dismissListener)
        } else return
        if (initListeners == null) return

        // The listener list and lastError are read again on the main thread, so they reflect state
        // at delivery time rather than at the call.
        CASHandler.main {
            val listeners = initListeners
            if (listeners != null) {
                val errorText = lastError
                // Listeners get a fresh MediationManagerImpl for this CAS id when adsManager has
                // not been set.
                val adsManager: MediationManager = this.adsManager ?: MediationManagerImpl(config.casId)
                val region = remoteConfig.region
                val consentState = ServiceLocator.consentState
                // True only when privacyMode is not 1, consent status is 3 or less, and the
                // regulation is "ccpa" or GDPR applies.
                val isCCPA = consentState.privacyMode != 1 &&
                        ServiceLocator.consentManager.status <= 3 &&
                        (consentState.regulation == "ccpa" || consentState.isAppliesGDPR())
                val consent =
                    if (lastError != null) 11 else ServiceLocator.consentManager.status
                val config = InitialConfiguration(errorText, adsManager, region, isCCPA, consent)
                for (listener in listeners) {
                    try {
                        listener.onCASInitialized(config)
                    } catch (t: Throwable) {
                        // A throwing listener is logged and the remaining listeners are still
                        // called.
                        Log.println(
                            Log.ERROR,
                            "CAS.AI",
                            logTag + ": Init listener" + ErrorFormatter.format(t, StringBuilder(": "))
                        )
                    }
                }

                // Listeners are kept while an error is reported
                if (config.error == null) {
                    initListeners = null
                }
            }
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return getAdLoader(request, true)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return getAdLoader(request, true)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        return getAdLoader(request, true)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return getAdLoader(request, true)
    }

    /**
     * Unlike the other formats, app open requests skip the initialization check.
     */
    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return getAdLoader(request, false)
    }

    fun getAdLoader(
        request: MediationAdUnitRequest,
        checkInitialized: Boolean
    ): AdapterLoader? {
        // A request fails when initialization is required but not done, or when its format value
        // is outside the array; for example a value of 7 fails against the seven slots.
        if (checkInitialized && !isInitialized || adLoaders.size <= request.format.value) {
            request.onFailure(config.error ?: AdError.NOT_INITIALIZED)
            return null
        }
        var unit = adLoaders[request.format.value]
        if (unit == null) {
            val remoteConfig = remoteConfig
            // A loader is created on first use and cached in its slot. A null result is stored
            // too, so the factory is tried again on the next request.
            unit = AdLoaderFactory.create(
                request.format,
                config.casId,
                remoteConfig,
                remoteConfig.formatSettings[request.format.value]
            )
            adLoaders[request.format.value] = unit
        }
        if (unit == null) {
            // The failure is sent to the request, but null is still returned to the caller.
            request.onFailure(
                AdError(
                    10,
                    "CAS Id '" + config.casId + "' has no configuration for the " + request.format.label + " Ad format. Please contact our manager."
                )
            )
        }
        return unit
    }

    fun disableConfiguration(format: AdFormat, data: AdConfiguration) {
        // Removing a configuration that is not in the list, or from an empty slot, has no effect
        // apart from the warning below.
        synchronized(lock) {
            pendingRequests[format.value]?.remove(data)
        }
        Log.println(Log.WARN, "CAS.AI", logTag + ": " + "${data.identifier} configuration disabled as invalid")
    }
}
