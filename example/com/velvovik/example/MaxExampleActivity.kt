/*
 * Plays the AppLovin MAX host against MadexMediationAdapter, with a local MockWebServer as the ad
 * server. The chain runs through the listener callbacks: initialize, load the interstitial, show
 * it, load the rewarded ad when the interstitial is hidden, show it, and end when it is hidden.
 * Any load or show failure ends the chain early through end, which also shuts the server down.
 * earnedReward turns true only in onUserRewarded, so an early end makes ExampleRunner's check
 * fail.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import dortanex.tech.madex.networks.applovin.MadexMediationAdapter
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The AppLovin MAX host's part for MadexMediationAdapter: initializes it with an app_id and the
 * ad server's URL as PUBLISHER_URL, loads and shows an interstitial, then a rewarded ad, and
 * prints each MAX listener callback and the reward. The ad server is a MockWebServer on this machine.
 */
class MaxExampleActivity : Activity(), MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
    /**
     * Answers every request of the run; its URLs go into the ad JSON and PUBLISHER_URL, and none
     * is built before start in onCreate.
     */
    private val server = MockWebServer()
    private val adapter = MadexMediationAdapter(null)
    /**
     * Every parameters object shares both bundles, so they are filled before initialize and hold
     * for each later load and show.
     */
    private val serverBundle = Bundle()
    private val customBundle = Bundle()

    /** Set when the user earns the reward. */
    var earnedReward = false

    /** Set when the rewarded ad is hidden or an ad fails. */
    var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        server.dispatcher = object : Dispatcher() {
            // The ad request is a POST (adType 1 interstitial, 3 rewarded); tracking URLs are GETs.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when {
                // Tracking hits get an empty body with the default status.
                request.method == "GET" -> ""
                // readUtf8 consumes the recorded body, so it is read once per request; a rewarded
                // request gets a video ad pointing back at this server.
                request.body.readUtf8().contains("\"adType\":3") -> ad("videoUrl", server.url("/video.mp4"))
                else -> ad("markup", "<a href='https://example.com'>Ad</a>")
            })
        }
        server.start()
        serverBundle.putString("app_id", "max-example")
        customBundle.putString("PUBLISHER_URL", server.url("/ad").toString())
        // Initializes with no placement; the second callback argument is ignored, and the
        // interstitial load follows whatever status comes back.
        adapter.initialize(parameters(null), this) { status, _ ->
            println(status)
            adapter.loadInterstitialAd(parameters("max-interstitial"), this, this)
        }
    }

    /**
     * The value goes between double quotes unescaped, which is why the markup uses single quotes.
     * Example: ad("videoUrl", url) gives
     * {"id":"ad-1","videoUrl":"<server>/video.mp4","viewTrackingUrl":"<server>/view","clickTrackingUrl":"<server>/click"}.
     */
    private fun ad(key: String, value: Any) = """{"id":"ad-1","$key":"$value",""" +
        """"viewTrackingUrl":"${server.url("/view")}","clickTrackingUrl":"${server.url("/click")}"}"""

    /** What MAX passes the adapter for a placement (none at initialization). */
    private fun parameters(placement: String?) = object : MaxAdapterResponseParameters, MaxAdapterInitializationParameters {
        override fun hasUserConsent(): Boolean? = null
        override fun getServerParameters() = serverBundle
        override fun getCustomParameters() = customBundle
        // Null at initialization, and the placement name for loads and shows; the same name is
        // passed to a format's load and to its show.
        override fun getThirdPartyAdPlacementId() = placement
    }

    override fun onInterstitialAdLoaded() {
        println("onInterstitialAdLoaded")
        adapter.showInterstitialAd(parameters("max-interstitial"), this, this)
    }

    override fun onInterstitialAdLoadFailed(error: MaxAdapterError) = end("onInterstitialAdLoadFailed: $error")

    override fun onInterstitialAdDisplayed() = println("onInterstitialAdDisplayed")

    override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) = end("onInterstitialAdDisplayFailed: $error")

    /**
     * Only the interstitial being hidden moves the chain on to the rewarded ad.
     */
    override fun onInterstitialAdHidden() {
        println("onInterstitialAdHidden")
        adapter.loadRewardedAd(parameters("max-rewarded"), this, this)
    }

    override fun onRewardedAdLoaded() {
        println("onRewardedAdLoaded")
        adapter.showRewardedAd(parameters("max-rewarded"), this, this)
    }

    override fun onRewardedAdLoadFailed(error: MaxAdapterError) = end("onRewardedAdLoadFailed: $error")

    override fun onRewardedAdDisplayed() = println("onRewardedAdDisplayed")

    override fun onRewardedAdDisplayFailed(error: MaxAdapterError) = end("onRewardedAdDisplayFailed: $error")

    override fun onUserRewarded(reward: MediationAdapterBase.Reward) {
        println("onUserRewarded")
        earnedReward = true
    }

    override fun onRewardedAdHidden() = end("onRewardedAdHidden")

    /**
     * Every terminal path ends here; once done is true, ExampleRunner stops polling.
     */
    private fun end(line: String) {
        println(line)
        done = true
        server.shutdown()
    }
}
