/*
 * Lookups and the adapter list share one lock on the table. getAdapter creates each adapter once
 * by reflection and remembers it. A failed creation is stored as EmptyAdapter and never retried.
 * Paused names are checked before the table, so a paused network gets EmptyAdapter even if created
 * earlier. initialize pushes consent state to every initialized adapter.
 */
package com.velvovik.internal.services

import android.util.Log
import com.velvovik.internal.InternalUtils
import com.velvovik.internal.mediation.AdPlatform
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.internal.mediation.InitializableService
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.mediation.core.MediationAdapterBase

/**
 * The network adapters by platform id, one shared table for every instance. An adapter is created
 * on first use as com.velvovik.adapters.<Name>Adapter; an absent or paused one is EmptyAdapter.
 */
internal class ServiceRegistry : InitializableService {
    /**
     * A copy taken under the lock, so callers can iterate while adapters are added.
     */
    val adapters: List<MediationAdapterBase>
        get() = synchronized(table) { table.values.filter { it !== EmptyAdapter.instance } }

    fun getAdapter(platformId: Int, options: Any?): MediationAdapterBase = synchronized(table) {
        val name = AdPlatform.nameOf(platformId)
        if (name in paused) return EmptyAdapter.instance
        table.getOrPut(platformId) {
            try {
                // A missing class gives null, and casting null to the non-null type throws into
                // the catch.
                val adapter = InternalUtils.findClass("com.velvovik.adapters.${name}Adapter")
                    ?.getDeclaredConstructor()?.newInstance() as MediationAdapterBase
                // The config learns its platform id before any caller receives the adapter.
                adapter.also { it.config.attachAdapter(platformId, it) }
            } catch (t: Throwable) {
                EmptyAdapter.instance
            }
        }
    }

    fun pauseNetworks(names: List<String>, reason: String) {
        // Names must match nameOf's text, such as "Network9" for id 9.
        synchronized(table) { paused.addAll(names) }
        Log.println(Log.INFO, "CAS.AI", "Paused $names: $reason")
    }

    /** Hands the new config's privacy answers to the initialized networks. */
    override fun initialize(main: MainAdAdapter) {
        for (adapter in adapters) {
            if (adapter.isInitialized) adapter.onUserPrivacyChanged(ServiceLocator.consentState)
        }
    }

    private companion object {
        val table = HashMap<Int, MediationAdapterBase>()
        val paused = HashSet<String>()
    }
}
