/*
 * Lists the five ad formats; APP_OPEN's value 4 gives bit 1 shl 4 = 16 in the bidding masks.
 */
package com.velvovik.sdk

/**
 * Ad formats. The value is the loader slot index, and `1 shl value` the format's bit in
 * supportBidding and formatFlags.
 */
enum class AdFormat(val value: Int, val label: String) {
    BANNER(0, "Banner"),
    INTERSTITIAL(1, "Interstitial"),
    REWARDED(2, "Rewarded"),
    NATIVE(3, "Native"),
    APP_OPEN(4, "AppOpen")
}
