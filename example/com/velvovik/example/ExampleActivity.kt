/*
 * Drives one rewarded ad from start to end. onCreate sets up the content and starts CAS for the
 * id, the init listener loads, onAdLoaded shows, and the show's reward callback sets earnedReward.
 * The content callback is set before any load, so every event reaches this activity. done marks
 * the end whether the ad was dismissed, failed to load or failed to show, and ExampleRunner polls
 * it.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Bundle
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.CASRewarded
import com.velvovik.sdk.screen.ScreenAdContentCallback

/**
 * The host app's part: starts the library for a test CAS id in test mode, loads a rewarded ad,
 * shows it and prints each callback and the reward.
 */
class ExampleActivity : Activity(), ScreenAdContentCallback {
    private lateinit var rewarded: CASRewarded

    /** Set when the user earns the reward. */
    var earnedReward = false

    /** Set when the ad is dismissed or fails. */
    var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rewarded = CASRewarded(this, "demo")
        rewarded.contentCallback = this
        // With autoload off, only the load started in the init listener runs, so the dismissal
        // ends the run.
        rewarded.isAutoloadEnabled = false
        CAS.settings.testMode = true
        CAS.initialize(this, "demo") { config ->
            println("onCASInitialized: error=${config.error}")
            // Loads even when config.error is set; a failed load then sets done through
            // onAdFailedToLoad.
            rewarded.load(this)
        }
    }

    override fun onAdLoaded(format: AdFormat) {
        println("onAdLoaded: $format")
        rewarded.show(this) {
            println("onUserEarnedReward")
            earnedReward = true
        }
    }

    override fun onAdFailedToLoad(format: AdFormat, error: AdError) {
        println("onAdFailedToLoad: $format $error")
        done = true
    }

    override fun onAdShowed(format: AdFormat) = println("onAdShowed: $format")

    override fun onAdFailedToShow(format: AdFormat, error: AdError) {
        println("onAdFailedToShow: $format $error")
        done = true
    }

    override fun onAdClicked(format: AdFormat) = println("onAdClicked: $format")

    override fun onAdDismissed(format: AdFormat) {
        println("onAdDismissed: $format")
        done = true
    }
}
