/*
 * A volatile slot: setSdk replaces the SDK for all later getSdk calls, which return null until the
 * first set.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.sdk.AppLovinSdk

/** The one AppLovin SDK of the adapter and its loaders; it may not be initialized. */
object AppLovinSdkHolder {
    @Volatile
    private var sdk: AppLovinSdk? = null

    fun setSdk(sdk: AppLovinSdk) {
        this.sdk = sdk
    }

    fun getSdk() = sdk
}
