package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAdFormat
import com.velvovik.adapters.applovin.core.AppLovinAdLoader

/** A direct AppLovin interstitial, also used for app open ads. */
class AppLovinInterstitialAdLoader(unitId: String) :
    AppLovinAdLoader(unitId, MaxAdFormat.INTERSTITIAL)
