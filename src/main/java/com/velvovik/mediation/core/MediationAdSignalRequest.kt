/*
 * Both outcomes reach one callback, and each call has exactly one non-null argument.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError

/** A request for a network's bidding signal; [result] gets the signal or the error. */
class MediationAdSignalRequest(private val result: (String?, AdError?) -> Unit) {
    fun onSuccess(signal: String) = result(signal, null)

    fun onFailure(error: AdError) = result(null, error)
}
