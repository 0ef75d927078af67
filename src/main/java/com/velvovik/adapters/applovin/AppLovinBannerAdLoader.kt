package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAdFormat
import com.velvovik.adapters.applovin.core.AppLovinAdLoader

/** A direct AppLovin banner. */
class AppLovinBannerAdLoader(unitId: String) : AppLovinAdLoader(unitId, MaxAdFormat.BANNER)
