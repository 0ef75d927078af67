/*
 * Tracks one adapter's init with four states: idle, running, success and failed. A caller asks
 * prepare whether a start is allowed, then calls buildAndInit. That copies the app id, test flag
 * and units from the adapter config, marks the state running and calls initAds. The network later
 * calls onSuccess or onFailure, and either one may come again on a later start. Tasks passed to
 * whenDone while the init runs wait in the list. finish sets the final state and posts them to the
 * main thread.
 */
package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError
import com.velvovik.internal.ErrorFormatter
import com.velvovik.internal.mediation.AdConfiguration
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.sdk.base.CASHandler

/**
 * The init of one adapter, built from its remote settings and completed by the network. It may
 * complete again: a failure, then a success after a new start.
 */
class MediationInitAdRequest internal constructor(private val adapter: MediationAdapterBase) {
    /** The network's "appId" setting, "" when absent. */
    var appID = ""
        private set
    var isTestRequest = false
        private set

    /** The units of this network in the current config. */
    var configurations: List<AdConfiguration> = emptyList()
        private set
    /**
     * Read from ServiceLocator on every access, so it reflects the current consent.
     */
    val privacy: MediationPrivacy get() = ServiceLocator.consentState
    val contextService get() = ServiceLocator.contextService

    @Volatile
    private var state = IDLE
    /**
     * Time of the last failure in ms, used only by prepare's retry window.
     */
    private var failedAt = 0L
    /**
     * Also the lock that guards the state changes made in prepare, whenDone and finish.
     */
    private val waiting = ArrayList<Runnable>()

    val isSuccess get() = state == SUCCESS
    internal val isRunning get() = state == RUNNING

    fun getStrParameter(key: String) = adapter.config.getStrParameter(key)

    /** False while running, after success, or within [retryDelay] ms of a failure. */
    internal fun prepare(retryDelay: Long) = synchronized(waiting) {
        // && binds before ||, so a failed init may restart only once retryDelay has passed. With
        // retryDelay 5000 and failedAt 1000, a call at 4000 gives false and a call at 6000 gives
        // true.
        state == IDLE || state == FAILED && System.currentTimeMillis() - failedAt >= retryDelay
    }

    /** Fills the request from the adapter's config and calls its initAds. */
    fun buildAndInit() {
        val config = adapter.config
        // A missing remoteSettings object or a missing "appId" key both give "".
        appID = config.remoteSettings?.optString("appId").orEmpty()
        isTestRequest = ServiceLocator.isTestMode()
        configurations = config.units
        // Set before initAds, so a whenDone call made during init queues its task instead of
        // running it at once. The state is volatile, so other threads see the change.
        state = RUNNING
        try {
            // initAds may complete the request before it returns, or later from the network's own
            // callback.
            adapter.initAds(this)
        } catch (t: Throwable) {
            // A throw from initAds becomes a failure with code 0 and the formatted throwable text.
            onFailure(AdError(0, ErrorFormatter.format(t, StringBuilder())))
        }
    }

    fun onSuccess() {
        // Clears the previous error, so the config no longer shows a failure.
        adapter.config.error = null
        finish(SUCCESS)
    }

    fun onFailure(error: AdError) {
        adapter.config.error = error
        failedAt = System.currentTimeMillis()
        finish(FAILED)
    }

    /** Runs [task] on the main thread once the running init completes (at once when idle or done). */
    internal fun whenDone(task: Runnable) {
        // The test and the add share finish's lock, so a task cannot be added after finish has
        // emptied the list. When no init is running, even after a failure, the task is posted at
        // once.
        val later = synchronized(waiting) { state == RUNNING && waiting.add(task) }
        if (!later) CASHandler.main(task)
    }

    private fun finish(result: Int) {
        val tasks = synchronized(waiting) {
            state = result
            // The waiting tasks are copied and the list is cleared under the lock. Posting happens
            // outside it, so a task that calls whenDone cannot block.
            waiting.toList().also { waiting.clear() }
        }
        // Each task is posted as its own main-thread message, in the order it was added.
        tasks.forEach { CASHandler.main(it) }
    }

    private companion object {
        const val IDLE = 0
        const val RUNNING = 1
        const val SUCCESS = 2
        const val FAILED = 3
    }
}
