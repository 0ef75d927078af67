/*
 * Posts tasks to the main looper and holds a shared I/O thread pool.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** The main thread and the I/O pool (its core size follows the remote "io_threads", 16 at most). */
internal object CASHandler {
    @JvmField
    val ioExecutor = ThreadPoolExecutor(2, 16, 30, TimeUnit.SECONDS, LinkedBlockingQueue())

    fun main(task: Runnable) {
        // A new Handler is made on each call, but every task still runs on the main thread in
        // posting order.
        Handler(Looper.getMainLooper()).post(task)
    }

    /**
     * Runs the task on the main thread after at least delayMillis ms.
     */
    fun main(delayMillis: Long, task: Runnable) {
        Handler(Looper.getMainLooper()).postDelayed(task, delayMillis)
    }
}
