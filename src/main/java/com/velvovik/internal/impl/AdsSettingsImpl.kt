/*
 * Holds the app-wide ad settings. Changing debug mode or ad sound muting is pushed at once to
 * every network adapter created so far. The other values are only stored for readers.
 */
package com.velvovik.internal.impl

import com.cleversolutions.ads.android.AdsSettings
import com.velvovik.internal.mediation.InitializableService
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator

/** [AdsSettings] of CAS.settings; debug and mute changes reach the created adapters. */
internal class AdsSettingsImpl : AdsSettings, InitializableService {
    override var debugMode = false
        set(value) {
            // The field is set before the loop, so an adapter that reads the setting back during
            // its callback sees the new value.
            field = value
            // Only adapters already in the registry hear this, and the registry's list leaves out
            // EmptyAdapter.
            ServiceLocator.serviceRegistry.adapters.forEach { it.onDebugModeChanged(value) }
        }
    override var mutedAdSounds = false
        set(value) {
            field = value
            // Same order as debugMode: store the value first, then tell the existing adapters.
            ServiceLocator.serviceRegistry.adapters.forEach { it.onMuteAdSoundsChanged(value) }
        }
    override var loadingMode = 0
    override var allowInterstitialAdsWhenVideoCostAreLower = false
    override var testMode = false
    override var remoteConfigUrl: String? = null

    /** The settings are the app's; the remote config changes none of them. */
    override fun initialize(main: MainAdAdapter) {}
}
