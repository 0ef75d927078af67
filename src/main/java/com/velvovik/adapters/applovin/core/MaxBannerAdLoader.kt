package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAdFormat

/** A MAX ("Core") banner. */
class MaxBannerAdLoader(unitId: String) : AppLovinAdLoader(unitId, MaxAdFormat.BANNER)
