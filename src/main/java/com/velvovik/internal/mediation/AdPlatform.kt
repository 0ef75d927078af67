/*
 * Per-adapter configuration record. The registry attaches a platform id and adapter, a remote
 * config fills in the network's settings and units, and init asks it for a start request.
 * Parameter lookups read the network's own remote entry before the root adapter's main-config map.
 * The companion maps platform ids to display names with a generated fallback. EmptyAdapter answers
 * for networks that cannot be created or are paused. InitializableService is the hook through
 * which services take a new root config.
 */
package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * An adapter's `config`: platform id and name, remote settings, main-config parameters and the
 * last init error. The companion holds the platform table.
 */
class AdPlatform {
    var casId = ""
        private set
    var name = ""
        private set
    /**
     * Stays -1 until attachAdapter. applyRemote with -1 finds no network entry, but does pick up
     * units parsed without a "net" key, since those also carry -1.
     */
    var networkId = -1
        private set
    private var adapter: MediationAdapterBase? = null
    private var retryDelay = 0L

    /** The root adapter's "mainConfig" parameters. */
    @JvmField
    var mainParams: Map<String, Any?>? = null

    /**
     * Read by AdapterLoader when a network stays uninitialized after init, and reported as the
     * waterfall's last error.
     */
    @JvmField
    var error: AdError? = null

    /** This network's entry of the config's "networks". */
    var remoteSettings: JSONObject? = null
        private set

    /** This network's units in the config. */
    var units: List<AdConfiguration> = emptyList()
        private set

    fun applyCasId(casId: String) {
        this.casId = casId
    }

    fun setDisplayName(name: String) {
        this.name = name
    }

    fun attachAdapter(id: Int, adapter: MediationAdapterBase) {
        networkId = id
        // A name set earlier by setDisplayName wins; otherwise the table name is used, and an
        // unlisted id such as 9 gives "Network9".
        if (name.isEmpty()) name = nameOf(id)
        this.adapter = adapter
    }

    /** A failed init may start again this many ms after the failure. */
    fun setRetryDelay(millis: Long) {
        retryDelay = millis
    }

    // A network's own settings first, then the main config.
    private fun param(key: String): Any? = remoteSettings?.opt(key) ?: mainParams?.get(key)

    /**
     * Null when the key is absent or the value is not a Boolean; a string "true" also gives null.
     */
    fun optBoolParameter(key: String) = param(key) as? Boolean

    /**
     * Any value becomes text, so a number 5 gives "5".
     */
    fun getStrParameter(key: String) = param(key)?.toString()

    /**
     * Non-numbers fall back to def, and a double such as 2.9 truncates to 2.
     */
    fun getIntParameter(key: String, def: Int) = (param(key) as? Number)?.toInt() ?: def

    internal fun applyRemote(data: RemoteConfigData, options: Any?) {
        // getOrNull keeps an id outside 0 until COUNT from throwing; the entry is then null.
        remoteSettings = data.networks.getOrNull(networkId)
        // Gathers this platform's units from every format's list.
        units = data.adConfigs.filter { it.networkId == networkId }
    }

    /** The adapter's init request when it may start now, else null. */
    fun prepareInit(casId: String, options: Any?): MediationInitAdRequest? =
        adapter?.initRequest?.takeIf { it.prepare(retryDelay) }

    companion object {
        /**
         * Ids missing here still get a name through nameOf's fallback.
         */
        private val names = mapOf(
            0 to "AdMob", 1 to "HyprMX", 2 to "Ogury", 3 to "Madex", 4 to "Smaato", 5 to "AppLovin",
            6 to "StartIO", 7 to "YsoNetwork", 14 to "IronSource", 33 to "Main"
        )

        /** Platform ids are below this. */
        const val COUNT = 34

        @JvmStatic
        fun nameOf(id: Int) = names[id] ?: "Network$id"
    }
}

/** Answers for a network that is absent or paused: it never initializes and loads nothing. */
internal class EmptyAdapter private constructor() : MediationAdapterBase() {
    override fun getAdapterVersion() = ""
    override fun getSDKVersion() = ""
    override fun getNetworkClass(): KClass<*> = EmptyAdapter::class
    /**
     * Every init attempt fails with code 2 and this message.
     */
    override fun initAds(request: MediationInitAdRequest) = request.onFailure(AdError(2, "Network not available"))

    companion object {
        // The private constructor makes this the only instance, and the registry tests against it
        // by identity.
        @JvmField
        val instance = EmptyAdapter()
    }
}

/** A service that takes the root adapter's new config before `run()`, while `pendingJson` is set. */
internal fun interface InitializableService {
    fun initialize(main: MainAdAdapter)
}
