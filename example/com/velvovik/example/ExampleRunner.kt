package com.velvovik.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs ExampleActivity under Robolectric until its ad is done (`mvn -q -Pexample test`). */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        check(activity.done) { "The ad did not finish" }
    }
}
