/*
 * Registers Smaato for bidding without any SDK setup. initAds succeeds at once, and the only
 * integration check is whether the IronSource network is active.
 */
package com.velvovik.adapters

import android.content.Context
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import com.smaato.sdk.core.SmaatoSdk
import kotlin.reflect.KClass

class SmaatoAdapter : MediationAdapterBase() {

    override fun getIntegrationError(context: Context): String? {
        // With IronSource active no message is returned, otherwise the two-line advice text is
        // reported as the integration error.
        if (AdNetwork.isActiveNetwork("IronSource"))
            return null
        return "To increase your revenue from the Smaato,\n" +
                "you need to integrate the IronSource adapter"
    }

    override fun getSDKVersion(): String = SmaatoSdk.getVersion()

    override fun getNetworkClass(): KClass<out Any> = CAS::class

    override fun getAdapterVersion(): String = "0.4.0.1"

    override fun supportBidding(): Int = 10255

    override fun initAds(request: MediationInitAdRequest) = request.onSuccess()
}
