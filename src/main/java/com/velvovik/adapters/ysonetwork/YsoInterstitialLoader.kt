package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.core.MediationInterstitialAdRequest

/** A YsoNetwork interstitial ad. */
class YsoInterstitialLoader(request: MediationInterstitialAdRequest) : YsoLoader()
