/*
 * Turns a config JSON into per-platform network settings and per-format unit lists, and keeps the
 * raw JSON until the services have read it. RemoteConfigStore parses server answers and caches
 * them as text in private shared preferences under a key. It reads them back from there or from a
 * bundled asset, and builds a test config. Any text that fails to parse reads as null. merge lets
 * a partial config take its missing parts from another.
 */
package com.velvovik.internal.mediation

import android.content.Context
import com.velvovik.sdk.AdFormat
import org.json.JSONObject

/** A CAS id's remote config: network settings by platform id and each format's waterfall. */
internal class RemoteConfigData {
    @JvmField
    var applied = false

    @JvmField
    var region: String? = null

    /**
     * Indexed by platform id, so parse drops ids at or above COUNT.
     */
    @JvmField
    val networks = arrayOfNulls<JSONObject>(AdPlatform.COUNT)

    /** Waterfall units by AdFormat.value. */
    @JvmField
    val formatSettings = arrayOfNulls<List<AdConfiguration>>(7)

    /** The JSON not yet taken by the services ("mainConfig", "pausedNets", "privacy"). */
    @JvmField
    var pendingJson: JSONObject? = null

    /**
     * Every format's units in one list, in format order; AdPlatform filters it by platform id.
     */
    val adConfigs get() = formatSettings.filterNotNull().flatten()

    /** Fills what this config lacks from [other]; its own values stay. */
    fun merge(other: RemoteConfigData) {
        // Only null slots are filled; an empty list or object that is already present stays.
        region = region ?: other.region
        for (i in networks.indices) networks[i] = networks[i] ?: other.networks[i]
        for (i in formatSettings.indices) formatSettings[i] = formatSettings[i] ?: other.formatSettings[i]
        // Unlike the other fields, the other config's pending JSON is taken whenever it has one.
        pendingJson = other.pendingJson ?: pendingJson
    }
}

/** One waterfall unit; also an element of a network's init `configurations`. */
class AdConfiguration(
    val networkId: Int,
    val unitId: String,
    val unitLabel: String,
    val bidResponse: String?,
    private val params: JSONObject?
) {
    /** The unit's last load result (ad or AdError) under the current config. */
    @JvmField
    var cachedResult: Any? = null

    /**
     * For logs: platform 9 with unit "x" gives Network9 'x'.
     */
    val identifier get() = AdPlatform.nameOf(networkId) + " '" + unitId + "'"

    /**
     * Empty when the unit has no params.
     */
    val parameterKeys: Iterable<String> get() = params?.keys()?.asSequence()?.toList().orEmpty()

    fun getParameter(key: String): Any? = params?.opt(key)
}

/** Reads and writes the configs: the last server config per key, bundled assets, the test config. */
internal object RemoteConfigStore {
    /**
     * One preferences file holds every key's config.
     */
    private const val PREFS = "cas_remote_config"

    fun parse(json: JSONObject) = RemoteConfigData().apply {
        region = json.optString("region", null)
        // Keys are platform ids as text; non-numeric or out-of-range keys are skipped.
        json.optJSONObject("networks")?.let { nets ->
            for (key in nets.keys()) key.toIntOrNull()?.takeIf { it in networks.indices }?.let { networks[it] = nets.optJSONObject(key) }
        }
        json.optJSONObject("units")?.let { units ->
            for (format in AdFormat.values()) {
                // Formats are matched by label. A format absent from "units" keeps a null slot,
                // which merge can fill.
                val list = units.optJSONArray(format.label) ?: continue
                formatSettings[format.value] = List(list.length()) {
                    // A non-object element throws, which fails the whole parse.
                    val unit = list.getJSONObject(it)
                    // A missing net gives -1, a missing id or label gives empty text, and a
                    // missing bid stays null.
                    AdConfiguration(
                        unit.optInt("net", -1), unit.optString("id"), unit.optString("label"),
                        unit.optString("bid", null), unit.optJSONObject("params")
                    )
                }
            }
        }
        // The full JSON is kept so each service can read its own section.
        pendingJson = json
    }

    fun writeCache(context: Context, key: String, json: JSONObject) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, json.toString()).apply()
    }

    /**
     * Null when there is no entry or the text does not parse.
     */
    fun readCache(context: Context, key: String) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null)?.let { read(it) }

    /** The config bundled with the app as `assets/<key>.json`. */
    fun readFallback(context: Context, key: String) =
        runCatching { context.assets.open("$key.json").bufferedReader().use { it.readText() } }.getOrNull()?.let { read(it) }

    /**
     * Any parse failure, including malformed JSON, yields null instead of throwing.
     */
    private fun read(text: String) = runCatching { parse(JSONObject(text)) }.getOrNull()

    /** Test units for every format on the stand-in networks StartIO (6) and AppLovin (5, app open). */
    fun testConfig() = parse(
        JSONObject(
            """{"networks":{"5":{"appId":"${"T".repeat(86)}"},"6":{"appId":"test"}},"units":{
            "Banner":[{"net":6,"id":"test"}],"Interstitial":[{"net":6,"id":"test"}],
            "Rewarded":[{"net":6,"id":"test"}],"Native":[{"net":6,"id":"test"}],"AppOpen":[{"net":5,"id":"test"}]}}"""
        )
    ).apply { pendingJson = null }
}
