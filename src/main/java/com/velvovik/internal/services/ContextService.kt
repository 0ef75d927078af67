/*
 * Keeps the Application and a weak reference to the latest Activity, so adapters can reach a
 * context without holding an Activity alive. attach must run before application or context is
 * read, because the lateinit field throws until then. isConnected reports whether the active
 * network is connected.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import java.lang.ref.WeakReference

/** The app and its latest Activity, shared by the core and the adapters; also the network monitor. */
class ContextService internal constructor() {
    lateinit var application: Application
        private set
    private var lastActivity: WeakReference<Activity>? = null

    /** The Activity last handed to the SDK (initialize, load or show), while it lives. */
    var activity: Activity?
        get() = lastActivity?.get()
        internal set(value) {
            // A null value stores an empty reference, so the getter then returns null.
            lastActivity = WeakReference(value)
        }

    val context: Context get() = application

    internal fun attach(context: Context?) {
        // A null context leaves everything unchanged.
        if (context == null) return
        // The cast requires the application context to be an Application.
        application = context.applicationContext as Application
        if (context is Activity) activity = context
    }

    @Suppress("DEPRECATION")
    fun isConnected() = try {
        (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
    } catch (e: SecurityException) {
        // When the query is not permitted, the device counts as connected.
        true
    }
}
