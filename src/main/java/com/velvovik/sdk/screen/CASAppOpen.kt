package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.AppOpenContent
import com.velvovik.sdk.OnAdImpressionListener

/**
 * The App Open ad format appears as a full-screen ad.
 *
 * @param context optional context for the ad.
 * @param casId your CAS ID
 */
class CASAppOpen(
    context: Context?,
    casId: String
) {
    /**
     * Same as the primary constructor with a null context.
     */
    constructor(casId: String) : this(null, casId)

    /**
     * A listener to be invoked when the ad is dismissed from full screen content or was not loaded.
     */
    var contentCallback: ScreenAdContentCallback?
        get() = appOpenContent.contentCallback
        set(value) {
            appOpenContent.contentCallback = value
        }

    /**
     * A listener that receives impressions on an ad for use with logging and other tracking.
     */
    var onImpressionListener: OnAdImpressionListener?
        get() = appOpenContent.onImpressionListener
        set(value) {
            appOpenContent.onImpressionListener = value
        }

    /**
     * Enable auto reload ad after show ad.
     */
    var isAutoloadEnabled: Boolean
        get() = appOpenContent.autoloadEnabled
        set(value) {
            appOpenContent.setAutoloadEnabled(value)
        }

    /**
     * Enables automatic display of the ad upon load completion.
     */
    var isAutoshowEnabled: Boolean
        get() = appOpenContent.autoshowEnabled
        set(value) {
            appOpenContent.setAutoshowEnabled(value)
        }

    /**
     * This is declared below the accessors that use it. That works because getters and setters run
     * only after construction. A property initializer placed above this line that read it would
     * see null.
     */
    private val appOpenContent = AppOpenContent(context, casId)

    /**
     * Loads a new ad.
     */
    fun load(context: Context?) {
        appOpenContent.load(context)
    }

    @Deprecated("Use load() method with Context or Null instead", ReplaceWith("load(null)"))
    fun load() {
        // Behaves exactly like load(null), so the load starts with no context.
        load(null)
    }

    /**
     * Returns `true` if the ad is available and `false` otherwise.
     */
    val isLoaded: Boolean
        get() = appOpenContent.isLoaded()

    /**
     * Shows the ad.
     * @param activity is Activity as valid content.
     */
    fun show(activity: Activity) {
        appOpenContent.show(activity)
    }

    /**
     * Destroys the ad.
     */
    fun destroy() {
        appOpenContent.destroy()
    }

}
