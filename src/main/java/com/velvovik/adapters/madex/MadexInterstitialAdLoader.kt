package com.velvovik.adapters.madex

/** A Madex interstitial (ad type 1). */
class MadexInterstitialAdLoader(unitId: String) : MadexAdLoader(unitId, 1)
