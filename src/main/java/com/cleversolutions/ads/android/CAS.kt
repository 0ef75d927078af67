/*
 * Holds the settings and targeting that every CAS id shares, and starts an id's mediation.
 * initialize keeps one MainAdAdapter per id in ServiceLocator.mains, created with its
 * MediationManagerImpl on the first call. Later calls reuse it, queue their listener, and then
 * either start init again or, once init has succeeded, tell the listeners at once.
 */
package com.cleversolutions.ads.android

import android.content.Context
import com.cleversolutions.ads.InitializationListener
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator

/** The SDK's entry: global settings, targeting, and the start of a CAS id. */
object CAS {
    @JvmField
    val settings: AdsSettings = AdsSettingsImpl()

    @JvmField
    val targetingOptions = TargetingOptions()

    @JvmStatic
    fun getSDKVersion() = "4.0.1-rc1"

    /**
     * Starts the mediation for [casId], or adds [listener] to a start in progress. A started id
     * only tells the listener; one that failed starts again.
     */
    @JvmStatic
    fun initialize(context: Context, casId: String, listener: InitializationListener?) {
        // Attached first, so the shared context service holds the context before the root adapter
        // is made.
        ServiceLocator.contextService.attach(context)
        val main = ServiceLocator.mains.getOrPut(casId) { MainAdAdapter(context, casId).also { it.adsManager = MediationManagerImpl(casId) } }
        // The list is made on the first listener; a null listener adds nothing, and a listener
        // passed twice is stored twice.
        if (listener != null) {
            (main.initListeners ?: ArrayList<InitializationListener>().also { main.initListeners = it }).add(listener)
        }
        // A non-null request means init has to start now. Null means no new start is needed, and
        // then an init that has succeeded reports to the listeners with no error.
        val request = main.config.prepareInit(casId, null)
        if (request != null) request.buildAndInit()
        else if (main.initRequest.isSuccess) main.reportError(null, null)
    }
}

/** Settings shared by every CAS id. */
interface AdsSettings {
    var debugMode: Boolean
    var mutedAdSounds: Boolean

    /** 5 turns autoload off for new ad contents. */
    var loadingMode: Int
    var allowInterstitialAdsWhenVideoCostAreLower: Boolean

    /** Test ads; an id without '.' then never contacts the server. Set before [CAS.initialize]. */
    var testMode: Boolean

    /** The remote-config server. Null: init goes on with the cached or bundled config. */
    var remoteConfigUrl: String?
}

/** The user's data handed to the networks. */
class TargetingOptions {
    var userID: String? = null

    /** Age in years, 0 = unset. */
    var age = 0

    /** 0 unset, 1 male, 2 female. */
    var gender = 0
}
