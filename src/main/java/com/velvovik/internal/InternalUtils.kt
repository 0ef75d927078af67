/*
 * Small shared helpers: turning the remote config into a map, formatting and logging errors,
 * naming config keys, and probing for classes by name.
 */
package com.velvovik.internal

import android.util.Log
import org.json.JSONObject

/** Reads the remote "mainConfig" object into the root adapter's parameters. */
internal object ConfigParser {
    /**
     * One entry per top-level key holding opt's value: nested objects and arrays stay JSON, and a
     * JSON null stays JSONObject.NULL.
     */
    fun parse(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { json.opt(it) }
}

/**
 * Mutates the prefix: with prefix "Load: " and IllegalStateException("x"), the result is "Load:
 * IllegalStateException: x".
 */
internal object ErrorFormatter {
    /** Appends the class and message of [t] to [prefix] and returns the text. */
    fun format(t: Throwable, prefix: StringBuilder): String =
        prefix.append(t.javaClass.simpleName).append(": ").append(t.message).toString()
}

internal object ErrorLog {
    fun log(message: String, details: String, level: Int, tag: String) {
        Log.println(level, tag, message + details)
    }
}

/**
 * toConfigKey replaces every character outside A-Z, a-z and 0-9 with '_', so "demo.app-1" gives
 * "cas_rc_demo_app_1".
 */
internal object InternalUtils {
    /** The key of a CAS id's cached config, and the name of its bundled asset `<key>.json`. */
    fun toConfigKey(casId: String) = "cas_rc_" + casId.replace(Regex("[^A-Za-z0-9]"), "_")

    fun findClass(name: String): Class<*>? = try {
        Class.forName(name)
    } catch (t: Throwable) {
        null
    }

    fun optStringArray(json: JSONObject, key: String) =
        json.optJSONArray(key)?.let { array -> Array(array.length()) { array.optString(it) } }
}
