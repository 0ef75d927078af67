/*
 * Checks how CAS.initialize obtains and applies its remote config. It covers test-mode ids, server
 * fields such as region, privacy and early network start, and server and HTTP errors. It also
 * covers retries after failed connections with and without a cached config, the test-suite log,
 * and an app-open load that runs while the server answer is still queued. CAS.settings,
 * ServiceLocator and the config cache are global, so tests take fresh ids from newId to keep their
 * caches and main adapters apart.
 */
package com.velvovik.core

import android.os.Bundle
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.android.CAS
import com.tenjin.android.TenjinSDK
import com.velvovik.CoreTestSupport
import com.velvovik.CoreTestSupport.config
import com.velvovik.CoreTestSupport.idleUntil
import com.velvovik.CoreTestSupport.init
import com.velvovik.CoreTestSupport.newId
import com.velvovik.internal.InternalUtils
import com.velvovik.internal.mediation.EmptyAdapter
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.RemoteConfigStore
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.CASAppOpen
import com.velvovik.sdk.screen.CASRewarded
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun testModeIdWithoutDotUsesTheTestConfig() {
        // CAS.settings is shared by every test, so testMode is switched off again at the end.
        CAS.settings.testMode = true
        var config: InitialConfiguration? = null
        val id = newId(dot = false)
        CAS.initialize(app, id) { config = it }
        idleUntil { config != null }
        assertNull(config!!.error)
        // The test config's units load on the stand-in networks for every format.
        val main = ServiceLocator.mains.getValue(id)
        for (format in AdFormat.values()) assertEquals(listOf("loaded"), CoreTestSupport.load(main, format).log)
        CAS.settings.testMode = false
    }

    @Test
    fun serverConfigIsAppliedCachedAndStartsEarlyNetworks() {
        val json = config(
            6, "app", listOf(AdFormat.REWARDED),
            """"region":"US","mainConfig":{"io_threads":4,"tenjin_cache":false,"tenjin_key":"k"},
            "pausedNets":["Smaato"],"privacy":{"regulation":"gdpr","consent":false}"""
        ).replace(""""app"}""", """"app","early_init":1}""")
        val (config, main) = init(json)
        assertNull(config.error)
        assertEquals("US", config.countryCode)
        // A gdpr regulation with consent false is expected to mark consent as required.
        assertTrue(config.isConsentRequired)
        // The answer is cached under the key derived from the casId, and the cached copy still
        // holds the rewarded unit uRewarded.
        val cached = RemoteConfigStore.readCache(app, InternalUtils.toConfigKey(main.casId))!!
        assertEquals("uRewarded", cached.formatSettings[AdFormat.REWARDED.value]!![0].unitId)
        // Network 6 starts in the background, so the test waits for its adapter. Network 4 is
        // expected to resolve to the shared EmptyAdapter.instance.
        idleUntil { ServiceLocator.serviceRegistry.getAdapter(6, null).isInitialized }
        assertSame(EmptyAdapter.instance, ServiceLocator.serviceRegistry.getAdapter(4, null))
        // No GDPR consent: Tenjin opts out of the default parameters; "tenjin_cache" false.
        val tenjin = TenjinSDK.getInstance(app, "k")
        assertArrayEquals(arrayOf("advertising_id", "limit_ad_tracking", "imei"), tenjin.optedOutParams)
        assertEquals(false, tenjin.cacheEvents)
        assertTrue(tenjin.connected)
    }

    @Test
    fun serverErrorsReachTheListener() {
        // An "error" field in the answer reaches the listener as its text. A 500 answer gives
        // "Server error" rather than its body "oops".
        assertEquals("Not registered ID", init("""{"error":"Not registered ID"}""").first.error)
        CoreTestSupport.serve("oops", 500)
        assertEquals("Server error", init(null).first.error)
    }

    @Test
    fun thirdConnectionFailureFailsInitWithoutCache() {
        val (config, main) = offline(newId())
        assertEquals("Connection failed", config.error)
        // Two more attempts raise connectionFailures to 3. With no cache, the main adapter's
        // config then keeps an error with code 0.
        retry(main, 2)
        assertEquals(0, main.config.error!!.code)
        val events = CoreTestSupport.Events()
        // The load fails at once with that code and message, so no wait is needed.
        CASRewarded(main.casId).apply { contentCallback = events }.load(null)
        assertEquals(listOf("failed 0: Connection failed"), events.log)
    }

    @Test
    fun thirdConnectionFailureCompletesWithTheCachedConfig() {
        val id = newId()
        // The cache is written before the first attempt, so the third failure can complete with
        // it.
        RemoteConfigStore.writeCache(app, InternalUtils.toConfigKey(id), JSONObject(config(6, "app", listOf(AdFormat.REWARDED))))
        val (_, main) = offline(id)
        var config: InitialConfiguration? = null
        retry(main, 2) { config = it }
        idleUntil { config != null }
        assertNull(config!!.error)
        assertEquals("loaded", CoreTestSupport.load(main, AdFormat.REWARDED).log[0])
    }

    @Test
    fun casTestSuiteLogsEachNetworkAndListenersShareTheManager() {
        // Meta-data OpenTestSuit=cas on the application turns on the test suite.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("OpenTestSuit", "cas") }
        CoreTestSupport.serve(config(5, "K".repeat(86), listOf(AdFormat.APP_OPEN)))
        val id = newId()
        val activity = CoreTestSupport.activity()
        val configs = ArrayList<InitialConfiguration>()
        // Initialize runs twice with the same id; after each call the test waits for one more
        // config, so the list holds 1 and then 2.
        repeat(2) { CAS.initialize(activity, id) { configs += it }; idleUntil { configs.size > it } }
        assertSame(configs[0].manager, configs[1].manager)
        // Two seconds of main-looper time let the per-network check log its line under the tag
        // CAS.AI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(ShadowLog.getLogsForTag("CAS.AI").any { it.msg == "$id AppLovin ${AppLovinSdk.VERSION}: OK" })
    }

    @Test
    fun appOpenLoadedRightAfterInitWithACachedConfigIsShown() {
        val id = newId()
        val json = config(5, "K".repeat(86), listOf(AdFormat.APP_OPEN))
        RemoteConfigStore.writeCache(app, InternalUtils.toConfigKey(id), JSONObject(json))
        CoreTestSupport.serve(json)
        CAS.initialize(app, id, null)
        // The app's load goes out while the server's answer waits on the main thread.
        repeat(5000) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(2) }
        val events = CoreTestSupport.Events()
        val appOpen = CASAppOpen(id).apply { contentCallback = events; isAutoloadEnabled = false }
        appOpen.load(null)
        idleUntil { events.log.isNotEmpty() }
        assertTrue(appOpen.isLoaded)
        appOpen.show(CoreTestSupport.activity())
        assertEquals(listOf("loaded", "shown", "closed"), events.log)
        assertFalse(appOpen.isLoaded)
    }

    /**
     * Each initialize adds one failed connection, and offline already made the first. So round it
     * waits for it + 2; for example, times 2 waits for 2 and then 3.
     */
    private fun retry(main: MainAdAdapter, times: Int, listener: InitializationListener? = null) = repeat(times) {
        CAS.initialize(app, main.casId, listener)
        idleUntil { main.connectionFailures == it + 2 }
    }

    private fun offline(id: String): Pair<InitialConfiguration, MainAdAdapter> {
        // Starting and then shutting down the server leaves a URL where nothing listens, so every
        // config request fails to connect.
        val server = MockWebServer().apply { start(); shutdown() }
        CAS.settings.remoteConfigUrl = server.url("/").toString()
        return init(null, id)
    }
}
