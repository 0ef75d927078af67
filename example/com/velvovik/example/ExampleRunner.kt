/*
 * Stands in for the device in a JVM test. Robolectric builds and resumes each host activity, and
 * play pumps the main looper while acting out what the user and the ad page would do. The hosts
 * expose done and earnedReward, which play polls and run checks. check throws
 * IllegalStateException with the given message, which fails the test.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import dortanex.tech.dsp.R
import dortanex.tech.dsp.presentation.ads.BaseAd
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Runs ExampleActivity, then MaxExampleActivity, under Robolectric until its ads are done
 * (`mvn -q -Pexample test`); fails unless each earned its reward.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun run() {
        val cas = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        play(cas) { cas.done }
        check(cas.earnedReward) { "The CAS example earned no reward" }
        val max = Robolectric.buildActivity(MaxExampleActivity::class.java).setup().get()
        play(max) { max.done }
        check(max.earnedReward) { "The MAX example earned no reward" }
    }

    /**
     * Runs the main looper until done holds, as the device would: starts each ad activity the host
     * asks for, ends a rewarded video as its page does, and taps close once it shows.
     */
    private fun play(host: Activity, done: () -> Boolean) {
        // Kept across loop passes, because the close button may show several passes after the ad
        // activity starts.
        var ad: ActivityController<out Activity>? = null
        // A wall-clock limit of 10 000 ms; when it passes the loop just stops, and run's check
        // decides the outcome.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Advances the paused main looper by 10 ms of virtual time, running the posted and
            // delayed tasks that are due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // nextStartedActivity removes the intent it returns, so each ad activity is built only
            // once.
            shadowOf(host).nextStartedActivity?.let { intent ->
                val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val page = Robolectric.buildActivity(type, intent).setup().also { ad = it }.get()
                    .findViewById<ViewGroup>(R.id.ad_container)?.getChildAt(0) as WebView?
                val bridge = page?.let { shadowOf(it).getJavascriptInterface("DortanexBridge") } as BaseAd?
                // The page calls the bridge from the WebView's JavaScript thread when the video ends.
                if (bridge != null) thread { bridge.reportComplete() }.join()
            }
            val close = ad?.get()?.findViewById<View>(R.id.close_button)
            if (close?.visibility == View.VISIBLE) {
                // The controller then drives the ad activity to destroyed and is dropped, so a
                // later ad activity is picked up fresh.
                close.performClick()
                ad?.pause()?.stop()?.destroy()
                ad = null
            }
        }
    }
}
