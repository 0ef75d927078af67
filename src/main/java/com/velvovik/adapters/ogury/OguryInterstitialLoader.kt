package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.MediationInterstitialAdRequest

/** An Ogury interstitial ad. */
class OguryInterstitialLoader(request: MediationInterstitialAdRequest) : OguryLoader()
