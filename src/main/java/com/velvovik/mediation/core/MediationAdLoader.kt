/*
 * Adapters implement load, and full-screen ones also show; show and destroy do nothing unless
 * overridden.
 */
package com.velvovik.mediation.core

import android.app.Activity

/**
 * One network ad. It loads for the request it is given and reports every result to that request:
 * onSuccess or onFailure, then onShown, onShowFailed, onClicked, onReward and onClosed.
 */
interface MediationAdLoader {
    fun load(request: MediationAdUnitRequest)

    /** Shows a loaded full screen ad. */
    fun show(activity: Activity) {}

    fun destroy() {}
}
