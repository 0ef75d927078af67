/*
 * As a fun interface, it can be implemented by a Kotlin lambda that takes the format.
 */
package com.velvovik.sdk

/** Told when an ad of [AdFormat] is shown to the user. */
fun interface OnAdImpressionListener {
    fun onAdImpression(format: AdFormat)
}
