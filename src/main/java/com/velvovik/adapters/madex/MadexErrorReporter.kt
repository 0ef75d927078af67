/*
 * Writes one debug line tagged CAS.AI with the adapter's logTag and the error as JSON, only while
 * CAS.settings.debugMode is on; a null error prints as null.
 */
package com.velvovik.adapters.madex

import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.velvovik.adapters.MadexAdapter
import dortanex.tech.unfiled.AdException

/** Logs a Madex initialization failure in debug mode. */
object MadexErrorReporter {
    fun report(adapter: MadexAdapter, error: AdException?) {
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${adapter.logTag}: ${error?.toJSONString()}")
        }
    }
}
