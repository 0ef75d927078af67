package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.AdContentFactory
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.OnRewardEarnedListener
import com.velvovik.sdk.screen.ScreenAdContentCallback

/**
 * A full screen content. Its loaded ad is the pending ad of the root adapter's loader for the
 * format, so every content of the id and format shares it.
 */
internal open class ScreenAdHolder(context: Context?, casId: String, format: AdFormat) :
    AdContentFactory(context, casId, format) {
    @JvmField
    var contentCallback: ScreenAdContentCallback? = null

    val options: Any get() = this

    private val loader get() = main?.adLoaders?.getOrNull(format.value)

    fun isLoaded() = loader?.pendingAd != null

    fun show(activity: Activity) {
        ServiceLocator.contextService.attach(activity)
        loader?.takeIf { it.pendingAd != null }?.show(activity, request)
            ?: onShowFailed(request, AdError(3, "Ad not ready"))
    }

    fun destroy() {
        contentCallback = null
        autoloadEnabled = false
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        contentCallback?.onAdLoaded(format)
    }

    override fun onFailed(request: MediationAdUnitRequest, error: AdError) {
        contentCallback?.onAdFailedToLoad(format, error)
    }

    override fun onShown(request: MediationAdUnitRequest) {
        super.onShown(request)
        contentCallback?.onAdShowed(format)
    }

    override fun onShowFailed(request: MediationAdUnitRequest, error: AdError) {
        contentCallback?.onAdFailedToShow(format, error)
    }

    override fun onClicked(request: MediationAdUnitRequest) {
        contentCallback?.onAdClicked(format)
    }

    override fun onClosed(request: MediationAdUnitRequest) {
        contentCallback?.onAdDismissed(format)
        if (autoloadEnabled) load(null)
    }
}

internal class RewardedContent(context: Context?, casId: String) : ScreenAdHolder(context, casId, AdFormat.REWARDED) {
    @JvmField
    var rewardEarnedListener: OnRewardEarnedListener? = null

    /** Kept for CASRewarded; null falls back to CAS.settings there. */
    @JvmField
    var extraFillInterstitialAd: Boolean? = null

    override fun onReward(request: MediationAdUnitRequest) {
        rewardEarnedListener?.onUserEarnedReward()
    }
}

internal class AppOpenContent(context: Context?, casId: String) : ScreenAdHolder(context, casId, AdFormat.APP_OPEN) {
    /** Show the ad on the latest Activity as soon as it loads. */
    @JvmField
    var autoshowEnabled = false

    fun setAutoshowEnabled(enabled: Boolean) {
        autoshowEnabled = enabled
    }

    override fun onLoaded(request: MediationAdUnitRequest, ad: MediationAdLoader) {
        super.onLoaded(request, ad)
        if (autoshowEnabled) ServiceLocator.contextService.activity?.let { show(it) }
    }
}
