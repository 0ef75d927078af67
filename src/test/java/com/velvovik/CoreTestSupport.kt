/*
 * Tests call init to get a fresh MainAdAdapter, then drive it with load and show through one
 * Events object that records every callback. Callbacks that pass through the main looper only run
 * when the test idles it, so every wait goes through idleUntil. serve and init change process-wide
 * settings, and the last call wins for all later tests.
 */
package com.velvovik

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.mediation.AdLoaderFactory
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.nativead.NativeAdContentCallback
import com.velvovik.sdk.screen.OnRewardEarnedListener
import com.velvovik.sdk.screen.ScreenAdContentCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Test support for the core and adapter tests (Robolectric). State is global per JVM: use a fresh
 * id per init; init() sets CAS.settings.testMode false.
 * - newId(dot): a fresh CAS id; one with '.' asks the config server.
 * - config(net, appId, formats, more): a config JSON with one unit "u<format>" per format on network
 *   [net] (whose "appId" is [appId]); [more] adds members, e.g. `"region":"US"`.
 * - serve(json, code): a MockWebServer answering 20 requests; CAS.settings.remoteConfigUrl -> it.
 * - idleUntil(done): idles the main looper until done() is true (10 s, then fails).
 * - init(json, casId): serve(json) when not null, CAS.initialize, wait for the listener:
 *   the InitialConfiguration and the MainAdAdapter.
 * - load(main, format): drives a format through the core's waterfall as a content does; the Events
 *   record "loaded", "failed <code>: <message>", "shown", "show failed", "reward", "closed".
 *   show(main, format, events) shows the pending ad. Events also serve as content callbacks.
 * - activity(): a started Activity.
 */
internal object CoreTestSupport {
    /**
     * Shared by the whole JVM, so ids never repeat: the first newId() is "test.1", and a following
     * newId(false) gives "test2".
     */
    private val ids = AtomicInteger()

    fun newId(dot: Boolean = true) = "test" + (if (dot) "." else "") + ids.incrementAndGet()

    /**
     * Values are inserted unescaped, so they must not contain quotes; with no formats the units
     * object is empty, and [more] is appended after it behind a comma.
     */
    fun config(net: Int, appId: String, formats: List<AdFormat>, more: String = "") =
        """{"networks":{"$net":{"appId":"$appId"}},"units":{""" +
                formats.joinToString(",") { """"${it.label}":[{"net":$net,"id":"u${it.label}"}]""" } +
                "}" + (if (more.isEmpty()) "" else ",$more") + "}"

    /**
     * Each call starts a new server on its own port and repoints the global config URL to it; the
     * path is only a label.
     */
    fun serve(json: String, code: Int = 200) = MockWebServer().apply {
        for (i in 1..20) enqueue(MockResponse().setResponseCode(code).setBody(json))
        start()
        CAS.settings.remoteConfigUrl = url("/config").toString()
    }

    fun idleUntil(done: () -> Boolean) {
        // A wall-clock deadline, checked before each step, so a wait that never completes fails
        // with IllegalStateException "Timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            // Runs main-looper tasks due within the next 10 ms; the short sleep gives background
            // threads, such as network calls, time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    fun init(json: String?, casId: String = newId()): Pair<InitialConfiguration, MainAdAdapter> {
        CAS.settings.testMode = false
        // With json null no server starts, and the config URL keeps its last value.
        json?.let { serve(it) }
        var result: InitialConfiguration? = null
        CAS.initialize(RuntimeEnvironment.getApplication(), casId) { result = it }
        idleUntil { result != null }
        return result!! to ServiceLocator.mains.getValue(casId)
    }

    fun load(main: MainAdAdapter, format: AdFormat, events: Events = Events()): Events {
        val request = AdLoaderFactory.request(format, main.casId, "", null, events)
        events.request = request
        // If loadAdUnit returns null nothing is loaded, and the wait below must still see some
        // event within 10 s.
        main.loadAdUnit(request)?.load(request)
        // Returns on the first event; later ones may still be appended.
        idleUntil { events.log.isNotEmpty() }
        return events
    }

    fun show(main: MainAdAdapter, format: AdFormat, events: Events) {
        // The loader must exist from a previous load, or !! throws; each show gets a new activity.
        main.adLoaders[format.value]!!.show(activity(), events.request)
        // Waits for a final event, so the log then holds the whole run, e.g. loaded, shown,
        // reward, closed.
        idleUntil { "closed" in events.log || "show failed" in events.log }
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Every interface writes the same words, so a test reads the same log whichever route the core
     * reports through.
     */
    class Events : MediationAdUnitRequest.Listener, ScreenAdContentCallback, OnRewardEarnedListener,
        NativeAdContentCallback {
        val log = ArrayList<String>()
        lateinit var request: MediationAdUnitRequest
        // E.g. code 3 with "No fill" logs "failed 3: No fill".
        private fun fail(e: AdError) = log.add("failed ${e.code}: ${e.message}")

        override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) { log += "loaded" }
        override fun onFailed(request: MediationAdUnitRequest, error: AdError) { fail(error) }
        override fun onShown(request: MediationAdUnitRequest) { log += "shown" }
        override fun onShowFailed(request: MediationAdUnitRequest, error: AdError) { log += "show failed" }
        override fun onClicked(request: MediationAdUnitRequest) {}
        override fun onReward(request: MediationAdUnitRequest) { log += "reward" }
        override fun onClosed(request: MediationAdUnitRequest) { log += "closed" }
        override fun onAdLoaded(format: AdFormat) { log += "loaded" }
        override fun onAdFailedToLoad(format: AdFormat, error: AdError) { fail(error) }
        override fun onAdShowed(format: AdFormat) { log += "shown" }
        override fun onAdFailedToShow(format: AdFormat, error: AdError) { log += "show failed" }
        override fun onAdDismissed(format: AdFormat) { log += "closed" }
        override fun onUserEarnedReward() { log += "reward" }
        override fun onNativeAdLoaded(ad: MediationAdLoader) { log += "loaded" }
        override fun onNativeAdFailedToLoad(error: AdError) { fail(error) }
    }
}
