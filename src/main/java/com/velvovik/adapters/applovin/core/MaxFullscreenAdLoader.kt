package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAdFormat

/** A MAX ("Core") app open, interstitial or rewarded ad. */
class MaxFullscreenAdLoader(unitId: String, format: MaxAdFormat) : AppLovinAdLoader(unitId, format)
