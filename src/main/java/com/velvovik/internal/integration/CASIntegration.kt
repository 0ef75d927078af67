/*
 * Writes one info log line per created network adapter. Each line has the manager's CAS id, the
 * adapter's tag and SDK version, and the result of its integration check against an Activity. The
 * line says OK when the check returns null.
 */
package com.velvovik.internal.integration

import android.app.Activity
import android.util.Log
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.services.ServiceLocator

/** The "cas" test suite: logs each created network's integration state, checked on [host]. */
internal class CASIntegration(private val manager: MediationManagerImpl) : Runnable {
    /**
     * Captured at construction, not in run, so the check uses the Activity current when the suite
     * was made.
     */
    val host: Activity? = ServiceLocator.contextService.activity

    override fun run() {
        // With no live Activity nothing is logged.
        val host = host ?: return
        for (adapter in ServiceLocator.serviceRegistry.adapters) {
            Log.println(
                Log.INFO, "CAS.AI", manager.managerID + " " + adapter.logTag + " " + adapter.sdkVersion +
                        ": " + (adapter.getIntegrationError(host) ?: "OK")
            )
        }
    }
}
