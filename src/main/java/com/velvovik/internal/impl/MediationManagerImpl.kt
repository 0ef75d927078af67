/*
 * One manager per CAS id. Its interstitial and rewarded content objects are built on first access
 * and tied to that id. formatFlags is a bit set of served formats, and the default 0x1F sets bits
 * 0 through 4.
 */
package com.velvovik.internal.impl

import com.cleversolutions.ads.MediationManager
import com.velvovik.internal.content.AdContentFactory
import com.velvovik.internal.content.screen.RewardedContent
import com.velvovik.internal.content.screen.ScreenAdHolder
import com.velvovik.sdk.AdFormat

/** The manager of one CAS id, with its own interstitial and rewarded contents. */
internal class MediationManagerImpl(override val managerID: String) : MediationManager {
    /** Formats served, bit `1 shl AdFormat.value`. */
    @JvmField
    var formatFlags = 0x1F

    /**
     * Lazy, so a manager whose screen contents are never asked for builds neither holder.
     */
    val contentCache: AdContentFactory by lazy { ScreenAdHolder(null, managerID, AdFormat.INTERSTITIAL) }
    val rewardedCache: AdContentFactory by lazy { RewardedContent(null, managerID) }
}
