/*
 * A process-wide object holding single instances of the context, adapter registry and privacy
 * state, plus the root adapters keyed by CAS id. Several names are aliases of one object. The
 * network monitor is the context service and the consent manager is the consent state. Analytics,
 * events and sessions share one no-op service. ConsentState and TenjinService each read their part
 * of a new root config in initialize. TenjinService exists only when the SDK class it reflects is
 * on the classpath.
 */
package com.velvovik.internal.services

import android.content.Context
import android.content.pm.PackageManager
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.InternalUtils
import com.velvovik.internal.mediation.InitializableService
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.RemoteConfigData
import com.velvovik.mediation.MediationPrivacy

/** The SDK's shared services and the root adapters by CAS id. */
internal object ServiceLocator {
    val contextService = ContextService()
    val networkMonitor get() = contextService
    val serviceRegistry = ServiceRegistry()
    val consentState = ConsentState()
    val consentManager get() = consentState

    /** Analytics, events and sessions report nowhere in this build: one no-op service. */
    val analytics = InitializableService {}
    val eventTracker get() = analytics
    val sessionTracker get() = analytics

    /** Present when the Tenjin SDK is in the app. */
    val tenjin by lazy { InternalUtils.findClass(TenjinService.CLASS)?.let { TenjinService(it) } }

    /**
     * AdapterLoader reads this with getValue, which throws for a CAS id with no entry.
     */
    val mains = HashMap<String, MainAdAdapter>()

    fun isTestMode() = CAS.settings.testMode

    /** Nothing here holds init back (no consent form is shown), so the task runs now. */
    fun isPostponed(task: Runnable) = false

    /** The app's manifest meta-data value for [key], or null. */
    fun getStrParameter(key: String): String? = try {
        val app = contextService.application
        // A missing key, no meta-data bundle, or any failure, including application not yet set,
        // gives null. Non-string values come back as text, so an integer 3 gives "3".
        app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()
    } catch (e: Exception) {
        null
    }
}

/** The user's privacy answers from the config's "privacy" object; null is unknown. */
internal class ConsentState : MediationPrivacy, InitializableService {
    @JvmField
    var regulation: String? = null

    @JvmField
    var privacyMode = 0

    /** The consent flow status; no flow runs in this build. */
    @JvmField
    var status = 0

    @JvmField
    var consentFlow: ConsentFlow? = null
    private var consent: Boolean? = null
    private var optOut: Boolean? = null
    private var coppa: Boolean? = null

    /**
     * The same answers hold for every network name.
     */
    override fun hasConsentGDPR(network: String) = consent
    override fun isOutSaleCCPA(network: String) = optOut
    override fun isAppliesCOPPA(network: String) = coppa
    /**
     * Only the exact text "gdpr" counts.
     */
    override fun isAppliesGDPR() = regulation == "gdpr"

    override fun initialize(main: MainAdAdapter) {
        // A config without "privacy" leaves all earlier answers in place.
        val json = main.remoteConfig.pendingJson?.optJSONObject("privacy") ?: return
        // Absent keys stay null (unknown); a present value that is neither true nor "true" reads
        // as false.
        fun bool(key: String) = if (json.has(key)) json.optBoolean(key) else null
        // Once "privacy" is present every field is replaced: a missing regulation becomes null and
        // a missing mode becomes 0.
        regulation = json.optString("regulation", null)
        privacyMode = json.optInt("mode")
        consent = bool("consent")
        optOut = bool("optOut")
        coppa = bool("coppa")
    }

    /** True when a consent form must be shown first; none is shown here. */
    fun onRemoteConfig(data: RemoteConfigData) = false

    fun notifyStatus(status: Int, listener: ConsentFlow.OnDismissListener?) {
        // Answers at once with the given status; a null listener hears nothing.
        listener?.onConsentFlowDismissed(status)
    }

    class ConsentFlow {
        @JvmField
        var dismissListener: OnDismissListener? = null

        fun interface OnDismissListener {
            fun onConsentFlowDismissed(status: Int)
        }
    }
}

/** Tenjin, reached by reflection: an instance for the main config's "tenjin_key", then connect. */
internal class TenjinService(private val sdk: Class<*>) : InitializableService {
    @JvmField
    var apiKey: String? = null

    @JvmField
    var instance: Any? = null

    override fun initialize(main: MainAdAdapter) {
        // Null when neither the root's network settings nor its main config has the key.
        apiKey = main.config.getStrParameter("tenjin_key")
    }

    fun createInstance(): Any? {
        // Without a key no instance is made and null is returned.
        val key = apiKey ?: return null
        // Calls the static getInstance(Context, String) by reflection; any failure leaves instance
        // null.
        instance = runCatching {
            sdk.getMethod("getInstance", Context::class.java, String::class.java)
                .invoke(null, ServiceLocator.contextService.application, key)
        }.getOrNull()
        return instance
    }

    fun finish() {
        // Failures are swallowed, including a call made with a null instance.
        runCatching { sdk.getMethod("connect").invoke(instance) }
    }

    companion object {
        const val CLASS = "com.tenjin.android.TenjinSDK"
    }
}
