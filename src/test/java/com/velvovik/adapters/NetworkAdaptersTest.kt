/*
 * Each test builds a config from cfg and unit and starts the network through init or start. It
 * then compares error strings of the form "code: message", signal results, and the event logs of
 * load and show. Every config and unit names its network by number.
 */
package com.velvovik.adapters

import com.ogury.sdk.Ogury
import com.velvovik.CoreTestSupport.Events
import com.velvovik.CoreTestSupport.activity
import com.velvovik.CoreTestSupport.idleUntil
import com.velvovik.CoreTestSupport.init
import com.velvovik.CoreTestSupport.load
import com.velvovik.CoreTestSupport.serve
import com.velvovik.CoreTestSupport.show
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.APP_OPEN
import com.velvovik.sdk.AdFormat.BANNER
import com.velvovik.sdk.AdFormat.INTERSTITIAL
import com.velvovik.sdk.AdFormat.NATIVE
import com.velvovik.sdk.AdFormat.REWARDED
import dortanex.tech.unfiled.AdException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each network as the core creates (ServiceRegistry) and starts it. Adapters, the consent answers
 * and the SDKs are shared by every test of the JVM, so a test that needs its own init of a network
 * runs it again with [start], and every config states its privacy answers.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    /**
     * 86 characters: long enough for network 5's size check, which rejects "short" below.
     */
    private val appLovinKey = "K".repeat(86)

    /** A config with one network's [settings] and [units] ("Label":[unit, ...]). */
    private fun cfg(net: Int, settings: String, units: String = "", privacy: String = "") =
        """{"networks":{"$net":{$settings}},"units":{$units},"privacy":{$privacy}}"""

    /**
     * E.g. unit(5, "direct") gives {"net":5,"id":"direct"}; [more] is pasted before the closing
     * brace, so it must begin with a comma.
     */
    private fun unit(net: Int, id: String, more: String = "") = """{"net":$net,"id":"$id"$more}"""

    /** Starts a fresh CAS id with [json], then runs network [net]'s init again under that config. */
    private fun start(net: Int, json: String): Pair<MainAdAdapter, MediationAdapterBase> {
        val main = init(json).second
        val adapter = ServiceLocator.serviceRegistry.getAdapter(net, null)
        // The registry's adapter is shared, so this config must be applied to it explicitly before
        // its init is run again and waited for.
        adapter.config.applyRemote(main.remoteConfig, null)
        adapter.initRequest.buildAndInit()
        idleUntil { !adapter.initRequest.isRunning }
        return main to adapter
    }

    /**
     * The error as its "code: message" text, e.g. "10: App Id not configured".
     */
    private fun initError(net: Int, json: String) = start(net, json).second.config.error.toString()

    private fun signal(adapter: MediationAdapterBase): String? {
        var result: String? = null
        // The callback stores the signal or, when that is null, the error's text; only an answer
        // given during the call is returned, otherwise null.
        adapter.collectSignals(MediationAdSignalRequest { signal, error -> result = signal ?: "$error" })
        return result
    }

    /**
     * One load per format, in order; single() fails the test unless each load has logged exactly
     * one event by the time its wait returns.
     */
    private fun loads(main: MainAdAdapter, vararg formats: AdFormat) = formats.map { load(main, it).log.single() }

    /**
     * The same Events serves both load and show, so the log runs from load to close.
     */
    private fun loadAndShow(main: MainAdAdapter, format: AdFormat) =
        load(main, format).also { show(main, format, it) }.log

    @Test
    fun appLovinChecksItsAppIdAndCoppaThenServesDirectAndMaxUnits() {
        // An empty appId, a short one, and a valid key under COPPA each fail the init with their
        // own code and message.
        assertEquals("10: App Id not configured", initError(5, cfg(5, """"appId":""""")))
        assertEquals("10: App Id has invalid size", initError(5, cfg(5, """"appId":"short"""")))
        assertEquals(
            "2: Blocked under COPPA restrictions",
            initError(5, cfg(5, """"appId":"$appLovinKey"""", privacy = """"coppa":true"""))
        )
        // Direct mode: no "Core" units.
        var main = start(5, cfg(5, """"appId":"$appLovinKey"""", """"Rewarded":[${unit(5, "direct")}]""")).first
        // A unit without the Core label runs the full rewarded cycle, reward included.
        assertEquals(listOf("loaded", "shown", "reward", "closed"), loadAndShow(main, REWARDED))
        // MAX mode: "Core" units named by their "_id" parameters; others are rejected.
        fun coreUnit(id: String) = unit(5, id, ""","label":"Core","params":{"ad_id":"$id"}""")
        // coreUnit adds the Core label and an ad_id parameter equal to the id. Interstitial and
        // Native pass both checks; Banner's id "short" fails the length check, and AppOpen's
        // 16-character id lacks ad_id, so it is not configured.
        val units = """"Interstitial":[${coreUnit("I".repeat(16))}],"Native":[${coreUnit("N".repeat(16))}],
            "Banner":[${unit(5, "short", ""","label":"Core"""")}],
            "AppOpen":[${unit(5, "O".repeat(16), ""","label":"Core"""")}]"""
        main = start(5, cfg(5, """"appId":"$appLovinKey"""", units)).first
        assertEquals(listOf("loaded", "shown", "closed"), loadAndShow(main, INTERSTITIAL))
        assertEquals(
            listOf(
                "loaded", "failed 10: Placement ID 'short' must be 16 chars long",
                "failed 10: Placement ID '${"O".repeat(16)}' is not configured"
            ),
            loads(main, NATIVE, BANNER, APP_OPEN)
        )
    }

    @Test
    fun hyprMXChecksPlacementTypesAndSignalsItsSession() {
        val adapter = ServiceLocator.serviceRegistry.getAdapter(1, null)
        // Before any init of this network, the signal is the error text "0: null".
        assertEquals("0: null", signal(adapter))
        val units = """"Interstitial":[${unit(1, "invalid")}],"Rewarded":[${unit(1, "inter")}],
            "Banner":[${unit(1, "b")}]"""
        var main = init(cfg(1, """"appId":"h"""", units)).second
        // With these ids, "invalid" fails with code 0, "inter" under Rewarded fails as the wrong
        // type, and the banner loads.
        assertEquals(
            listOf("failed 0: Placement is invalid", "failed 10: Placement type is not match", "loaded"),
            loads(main, INTERSTITIAL, REWARDED, BANNER)
        )
        main = init(cfg(1, """"appId":"h"""", """"Interstitial":[${unit(1, "i")}],
            "Rewarded":[${unit(1, "rewarded")}]""")).second
        assertEquals(listOf("loaded"), load(main, INTERSTITIAL).log)
        assertEquals(listOf("loaded", "shown", "reward", "closed"), loadAndShow(main, REWARDED))
        // The same adapter object as above, now initialized, answers with a session signal.
        assertEquals("hyprmx-session", signal(adapter))
    }

    @Test
    fun madexChecksPublisherIdAndPrivacyAndLoadsFromTheAdServer() {
        // "short" fails the publisher id size check; an opt-out privacy answer blocks the init
        // with code 2.
        assertEquals("10: Publisher ID has invalid size", initError(3, cfg(3, """"appId":"short"""")))
        assertEquals(
            "2: Madex Ads does not provide monetization under the COPPA or CCPA restrictions.",
            initError(3, cfg(3, "", privacy = """"optOut":true"""))
        )
        // A mock ad server. serve also points the config URL at it, but start's init serves the
        // config again and takes the URL back.
        val dsp = serve(
            """{"id":"ad-1","markup":"<a href='https://landing.example/'>Ad</a>",
            "videoUrl":"https://video.example/v.mp4"}"""
        )
        val units = """"Interstitial":[${unit(3, "mi")}],"Rewarded":[${unit(3, "mr")}]"""
        val (main, adapter) = start(3, cfg(3, """"endpoint":"${dsp.url("/ad")}"""", units))
        ServiceLocator.contextService.activity = activity()
        assertEquals(listOf("loaded", "loaded"), loads(main, INTERSTITIAL, REWARDED))
        dsp.shutdown()

        // The SDK's init failures: a host lookup failure is a configuration error, others code 0.
        adapter as MadexAdapter
        adapter.onInitializeFailed(AdException(2, "No address associated with hostname"))
        // The input code 2 is not kept: the stored error has code 10 and the same message.
        assertEquals("10: No address associated with hostname", adapter.config.error.toString())
        adapter.onInitializeFailed(null)
        assertEquals("0: null", adapter.config.error.toString())
    }

    @Test
    fun oguryChecksItsAppIdMapsChildPrivacyAndServesAds() {
        assertEquals("10: App Id is invalid", initError(2, cfg(2, """"appId":"short"""")))
        val units = """"Banner":[${unit(2, "b")}],"Interstitial":[${unit(2, "i")}],"Rewarded":[${unit(2, "nofill")}]"""
        val (main, adapter) = start(2, cfg(2, """"appId":"${"A".repeat(16)}"""", units))
        // The unit id "nofill" makes the rewarded load fail with code 3.
        assertEquals(listOf("loaded", "loaded", "failed 3: No fill"), loads(main, BANNER, INTERSTITIAL, REWARDED))

        // COPPA answer and whether GDPR applies -> Ogury's child privacy flags.
        val cases = listOf(Triple(true, true, 8), Triple(false, true, 4), Triple(true, false, 2),
            Triple(false, false, 1), Triple(null, true, 0))
        // The last case shows that an unknown COPPA answer gives 0 even where GDPR applies.
        for ((coppa, gdpr, flags) in cases) {
            adapter.onUserPrivacyChanged(object : MediationPrivacy {
                // Consent and opt-out answer null, so only the COPPA and GDPR answers change
                // between cases.
                override fun hasConsentGDPR(network: String): Boolean? = null
                override fun isOutSaleCCPA(network: String): Boolean? = null
                override fun isAppliesCOPPA(network: String) = coppa
                override fun isAppliesGDPR() = gdpr
            })
            assertEquals(flags, Ogury.getChildPrivacy())
        }
    }

    @Test
    fun smaatoStartsAndAsksForTheIronSourceAdapter() {
        // Not from the registry: a core test pauses Smaato for the rest of the JVM.
        val adapter = SmaatoAdapter()
        adapter.initRequest.buildAndInit()
        idleUntil { adapter.isInitialized }
        assertNotNull(adapter.getIntegrationError(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun startIOServesItsFormats() {
        // One unit id, "t", serves Banner, Interstitial and Native alike.
        val units = listOf(BANNER, INTERSTITIAL, NATIVE).joinToString(",") { """"${it.label}":[${unit(6, "t")}]""" }
        val main = init(cfg(6, """"appId":"s"""", """$units,"Rewarded":[${unit(6, "r")}]""")).second
        assertEquals(listOf("loaded", "loaded", "loaded"), loads(main, BANNER, INTERSTITIAL, NATIVE))
        assertEquals(listOf("loaded", "shown", "reward", "closed"), loadAndShow(main, REWARDED))
    }

    @Test
    fun ysoNetworkNeedsABidResponseAndSignalsOnceInitialized() {
        val adapter = ServiceLocator.serviceRegistry.getAdapter(7, null)
        assertEquals("0: null", signal(adapter))
        // An extra member appended to a unit; only Banner and Rewarded carry it, and the
        // interstitial without it fails with code 0.
        val bid = ""","bid":"payload""""
        val units = """"Banner":[${unit(7, "b", bid)}],"Interstitial":[${unit(7, "i")}],
            "Rewarded":[${unit(7, "r", bid)}]"""
        val main = init(cfg(7, "", units)).second
        assertEquals(listOf("loaded", "failed 0: Required bid response"), loads(main, BANNER, INTERSTITIAL))
        assertEquals(listOf("loaded", "shown", "reward", "closed"), loadAndShow(main, REWARDED))
        // After an init, the same adapter answers with its signal instead of an error.
        assertEquals("yso-signal", signal(adapter))
    }
}
