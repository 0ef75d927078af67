package com.velvovik.sdk.nativead

import android.content.Context
import com.velvovik.internal.content.nativead.NativeAdLoader
import com.velvovik.sdk.OnAdImpressionListener

@Suppress("unused")
class CASNativeLoader(
    context: Context,
    casId: String,
    callback: NativeAdContentCallback
) {
    private val nativeAdLoader = NativeAdLoader(context, casId, callback)

    /**
     * Loads native ads.
     * @param maxNumberOfAds is the maximum number of ads you will receive at one time.
     */
    fun load(maxNumberOfAds: Int) {
        nativeAdLoader.apply {
            // The count is set before load(null) so the request sees it. While it stays above
            // zero, isLoading reports true even between individual ads.
            adsToLoad = maxNumberOfAds
            load(null)
        }
    }

    /**
     * Loads a single native ad.
     */
    fun load() {
        nativeAdLoader.apply {
            // Overwrites any larger count still pending from load(maxNumberOfAds), so only one
            // more ad is requested.
            adsToLoad = 1
            load(null)
        }
    }

    /**
     * A listener that receives impressions on an ad for use with logging and other tracking.
     */
    var onImpressionListener: OnAdImpressionListener?
        get() = nativeAdLoader.onImpressionListener
        set(value) {
            nativeAdLoader.onImpressionListener = value
        }

    /**
     * Placement of the AdChoices icon in the loaded ads.
     */
    var adChoicesPlacement: Int
        get() = nativeAdLoader.options.adChoicesPlacement
        set(value) {
            nativeAdLoader.options.adChoicesPlacement = value
        }

    /** True while an ad is loading or more ads are still requested. */
    val isLoading: Boolean
        get() = nativeAdLoader.run { loading || adsToLoad > 0 }

    var isStartVideoMuted: Boolean
        get() = nativeAdLoader.options.startVideoMuted
        set(value) {
            nativeAdLoader.options.startVideoMuted = value
        }
}
