/*
 * Carries a numeric code and optional text for init, load and show failures; the two shared
 * constants are reused as they are.
 */
package com.cleversolutions.ads

/**
 * An error of initialization, loading or showing. Codes: 0 internal, 1 no connection, 2 blocked
 * or not supported, 3 no fill, 7 not initialized, 10 configuration error.
 */
class AdError(val code: Int, val message: String?) {

    constructor(code: Int) : this(code, null)

    /**
     * AdError(3) prints as "3: null".
     */
    override fun toString(): String = "$code: $message"

    companion object {
        @JvmField
        val NO_CONNECTION = AdError(1, "Connection failed")

        @JvmField
        val NOT_INITIALIZED = AdError(7, "Not initialized")
    }
}
