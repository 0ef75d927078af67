/*
 * Drives the rewarded, app-open and native ad classes through full load and show cycles. Each test
 * initializes with a JSON config, takes the casId of the returned main adapter and attaches an
 * Events recorder, which logs one string per callback. Loads finish later, so the tests pump with
 * idleUntil until the log reaches a given size. They then compare the exact sequence, which checks
 * both the order and the count of callbacks.
 */
package com.velvovik.core

import com.velvovik.CoreTestSupport.Events
import com.velvovik.CoreTestSupport.activity
import com.velvovik.CoreTestSupport.config
import com.velvovik.CoreTestSupport.idleUntil
import com.velvovik.CoreTestSupport.init
import com.velvovik.CoreTestSupport.load
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.CASNativeLoader
import com.velvovik.sdk.screen.CASAppOpen
import com.velvovik.sdk.screen.CASRewarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    /**
     * Network 5 gets this as its appId in the app-open and waterfall configs, while network 6 gets
     * the plain "app".
     */
    private val appLovinKey = "K".repeat(86)

    @Test
    fun rewardedLoadsShowsRewardsAndAutoloads() {
        val id = init(config(6, "app", listOf(AdFormat.REWARDED))).second.casId
        val events = Events()
        // Autoload is on, so the test expects a second "loaded" after "closed" without another
        // load call.
        val rewarded = CASRewarded(id).apply { contentCallback = events; isAutoloadEnabled = true }
        rewarded.load(null)
        idleUntil { events.log.isNotEmpty() }
        assertEquals(listOf("loaded"), events.log)
        assertTrue(rewarded.isLoaded)
        // Events is also the reward listener here, so "reward" lands in the same log between
        // "shown" and "closed".
        rewarded.show(activity(), events)
        idleUntil { events.log.size == 5 }
        assertEquals(listOf("loaded", "shown", "reward", "closed", "loaded"), events.log)
    }

    @Test
    fun appOpenLoadsAndShows() {
        val id = init(config(5, appLovinKey, listOf(AdFormat.APP_OPEN))).second.casId
        val events = Events()
        val appOpen = CASAppOpen(id).apply { contentCallback = events; isAutoloadEnabled = false }
        appOpen.load(null)
        idleUntil { events.log.isNotEmpty() }
        // No wait follows show, so the test expects "shown" and "closed" to be logged by the time
        // show returns. With autoload off, no ad is left loaded afterwards.
        appOpen.show(activity())
        assertEquals(listOf("loaded", "shown", "closed"), events.log)
        assertFalse(appOpen.isLoaded)
    }

    @Test
    fun appOpenAutoshowShowsOncePerAppLoad() {
        val id = init(config(5, appLovinKey, listOf(AdFormat.APP_OPEN))).second.casId
        val events = Events()
        val appOpen = CASAppOpen(id).apply { contentCallback = events; isAutoshowEnabled = true; isAutoloadEnabled = true }
        // Only load is called: with autoshow on and an activity passed, the test expects the ad to
        // show by itself once it has loaded.
        appOpen.load(activity())
        idleUntil { events.log.size >= 4 }
        // Autoload's reload after the dismissal waits for the app's show.
        assertEquals(listOf("loaded", "shown", "closed", "loaded"), events.log)
        assertTrue(appOpen.isLoaded)
    }

    @Test
    fun rewardedFallsBackToInterstitialOnlyWithExtraFill() {
        // The config's rewarded unit is named uRewarded. Renaming it to nofill makes that unit
        // answer "failed 3: No fill", while the interstitial unit still fills.
        val json = config(6, "app", listOf(AdFormat.REWARDED, AdFormat.INTERSTITIAL)).replace("uRewarded", "nofill")
        val id = init(json).second.casId
        val events = Events()
        val rewarded = CASRewarded(id).apply { contentCallback = events; isAutoloadEnabled = false }
        rewarded.load(null)
        idleUntil { events.log.isNotEmpty() }
        // Extra fill is turned on only after the first load has failed, so the second load can
        // take the interstitial unit.
        rewarded.isExtraFillInterstitialAdEnabled = true
        rewarded.load(null)
        idleUntil { events.log.size == 2 }
        assertTrue(rewarded.isLoaded)
        rewarded.show(activity(), events)
        assertEquals(listOf("failed 3: No fill", "loaded", "shown", "reward", "closed"), events.log)
    }

    @Test
    fun nativeLoaderLoadsThreeAds() {
        val id = init(config(6, "app", listOf(AdFormat.NATIVE))).second.casId
        val events = Events()
        val loader = CASNativeLoader(RuntimeEnvironment.getApplication(), id, events)
        loader.load(3)
        // load(3) returns at once with isLoading true, and the three ads arrive later.
        assertTrue(loader.isLoading)
        idleUntil { !loader.isLoading }
        assertEquals(listOf("loaded", "loaded", "loaded"), events.log)
    }

    @Test
    fun formatMissingFromTheConfigFailsWithCode10() {
        val id = init(config(6, "app", listOf(AdFormat.REWARDED))).second.casId
        val events = Events()
        // There is no wait here: a format absent from the config fails inside load itself, with
        // code 10 and the casId in the message.
        CASAppOpen(id).apply { contentCallback = events }.load(null)
        assertEquals(
            listOf("failed 10: CAS Id '$id' has no configuration for the AppOpen Ad format. Please contact our manager."),
            events.log
        )
    }

    @Test
    fun waterfallSkipsFailedNetworksAndUnitsAndDisablesInvalidOnes() {
        // Builds the rewarded waterfall in this order, starting with
        // {"net":9,"id":"h","label":"Core"}. The networks map below gives appIds only to networks
        // 5 and 6.
        val units = listOf("9" to "h", "5" to "short", "6" to "nofill", "6" to "ok").joinToString(",") { (net, id) ->
            """{"net":$net,"id":"$id","label":"Core"}"""
        }
        val json = """{"networks":{"5":{"appId":"$appLovinKey"},"6":{"appId":"a"}},"units":{"Rewarded":[$units]}}"""
        val main = init(json).second
        // A single "loaded" is expected: units h, short and nofill give no ad, and the walk ends
        // at ok.
        assertEquals(listOf("loaded"), load(main, AdFormat.REWARDED).log)
        // Platform 9 has no network: its init fails and the unit stays; AppLovin's invalid placement is disabled.
        assertEquals(listOf("h", "nofill", "ok"), main.pendingRequests[AdFormat.REWARDED.value]!!.map { it.unitId })
    }
}
