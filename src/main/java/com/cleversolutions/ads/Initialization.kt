/*
 * Declares what the init callback receives, and judges whether a network is present by whether its
 * adapter class can be loaded.
 */
package com.cleversolutions.ads

import com.velvovik.internal.InternalUtils

/** What an app's [InitializationListener] gets: [error] is null when initialization succeeded. */
class InitialConfiguration(
    val error: String?,
    val manager: MediationManager,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)

/** Told once initialization for a CAS id completes, and again on each new error. */
fun interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}

/** The mediation of one CAS id. */
interface MediationManager {
    /** The CAS id. */
    val managerID: String
}

/**
 * The lookup goes through InternalUtils.findClass, which yields null on any Throwable, so the name
 * "Madex" is active only when com.velvovik.adapters.MadexAdapter loads.
 */
object AdNetwork {
    /** True when the network's adapter (com.velvovik.adapters.<name>Adapter) is in the build. */
    @JvmStatic
    fun isActiveNetwork(name: String) = InternalUtils.findClass("com.velvovik.adapters.${name}Adapter") != null
}
