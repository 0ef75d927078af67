/*
 * Holds the AppLovin SDK only between prepare and complete; complete clears it, and the field is
 * volatile, so the clear is seen across threads.
 */
package com.velvovik.adapters.applovin

import com.applovin.sdk.AppLovinSdk

/**
 * MAX mediation around the SDK's initialization: [prepare] before it in MAX mode, [complete]
 * after it in both modes; without a prepared SDK (direct mode) [complete] does nothing.
 */
object MaxMediationSetup {
    @Volatile
    private var sdk: AppLovinSdk? = null

    fun prepare(sdk: AppLovinSdk) {
        this.sdk = sdk
    }

    fun complete() {
        sdk = null
    }
}
