/*
 * Maps the mediation load and show calls onto the Madex facade's static calls, and maps its
 * listener events back onto the request. Madex holds one interstitial and one rewarded listener,
 * so load and show take that slot before acting. Events then arrive here and are passed on only
 * when their placement name equals unitId. Rewarded events go through the interstitial handlers,
 * since both report the same request calls.
 */
package com.velvovik.adapters.madex

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import dortanex.tech.core.AdPayload
import dortanex.tech.core.InterstitialListener
import dortanex.tech.core.RewardedListener
import dortanex.tech.madex.Madex
import dortanex.tech.unfiled.AdException

/**
 * Loads and shows one Madex ad of [type] (1 interstitial, 3 rewarded) through the facade, which
 * needs an Activity. A placement reports to the listener set at its last load or show, so this
 * loader sets itself then, and ignores events of other placements.
 */
abstract class MadexAdLoader(private val unitId: String, private val type: Int) :
    MediationAdLoader, InterstitialListener, RewardedListener {
    /**
     * The request of the latest load; show and every event report to it, so load has to run before
     * either.
     */
    private lateinit var request: MediationAdUnitRequest

    override fun load(request: MediationAdUnitRequest) {
        this.request = request
        val activity = request.contextService.activity
            ?: return request.onFailure(AdError(0, "Madex needs an Activity to load"))
        if (!Madex.isInitialized()) return request.onFailure(AdError.NOT_INITIALIZED)
        // Taken before loadAd, so the load's events reach this loader and not one that held the
        // slot earlier.
        listen()
        // There are three outcomes. An ad Madex already holds counts as loaded at once. A free
        // placement starts a facade load whose result arrives as an event. A placement that is
        // still loading or showing fails with code 0.
        if (Madex.isAdLoaded(type, unitId)) request.onSuccess(this)
        else if (Madex.canLoadAd(type, unitId)) Madex.loadAd(activity, type, unitId)
        else request.onFailure(AdError(0, "Ad is loading or showing"))
    }

    override fun show(activity: Activity) {
        // Taken again, because another loader of the same type may have replaced the listener
        // since this one loaded.
        listen()
        if (Madex.isAdLoaded(type, unitId)) Madex.showAd(activity, type, unitId)
        else request.onShowFailed(AdError(0, "Ad is not ready"))
    }

    private fun listen() =
        if (type == 1) Madex.setInterstitialListener(this) else Madex.setRewardedListener(this)

    private fun on(payload: AdPayload, event: MediationAdUnitRequest.() -> Unit) {
        if (payload.placementName == unitId) request.event()
    }

    /** Codes as MadexMediationAdapter maps them: 4 no fill, 6 and 7 configuration, else internal. */
    private fun error(e: AdException) =
        AdError(when (e.code) { 4 -> 3; 6, 7 -> 10; else -> 0 }, e.description)

    override fun onInterstitialLoaded(payload: AdPayload) =
        on(payload) { onSuccess(this@MadexAdLoader) }

    /**
     * Example: Madex code 4 becomes 3 (no fill), 6 or 7 becomes 10, and 5 becomes 0, with the
     * description kept as the message.
     */
    override fun onInterstitialLoadFail(payload: AdPayload, e: AdException) =
        on(payload) { onFailure(error(e)) }

    override fun onInterstitialShown(payload: AdPayload) = on(payload) { onShown() }

    override fun onInterstitialShowFailed(payload: AdPayload, e: AdException) =
        on(payload) { onShowFailed(error(e)) }

    override fun onInterstitialClosed(payload: AdPayload) = on(payload) { onClosed() }

    override fun onRewardedLoaded(payload: AdPayload) = onInterstitialLoaded(payload)

    override fun onRewardedLoadFail(payload: AdPayload, e: AdException) =
        onInterstitialLoadFail(payload, e)

    override fun onRewardedShown(payload: AdPayload) = onInterstitialShown(payload)

    override fun onRewardedShowFailed(payload: AdPayload, e: AdException) =
        onInterstitialShowFailed(payload, e)

    /**
     * The video's start and end report nothing; the reward reaches the request only through
     * onUserRewarded.
     */
    override fun onRewardedVideoStarted(payload: AdPayload) {}

    override fun onRewardedVideoCompleted(payload: AdPayload) {}

    override fun onUserRewarded(payload: AdPayload) = on(payload) { onReward() }

    override fun onRewardedClosed(payload: AdPayload) = onInterstitialClosed(payload)
}
