/*
 * Copies errorCode and message into AdError unchanged, so the Ogury codes reach the app as they
 * are.
 */
package com.velvovik.adapters.ogury

import com.cleversolutions.ads.AdError
import com.ogury.core.OguryError

/** Ogury errors as AdError: the code and message carry over. */
object OguryErrorMapper {
    fun toAdError(error: OguryError) = AdError(error.errorCode, error.message)
}
