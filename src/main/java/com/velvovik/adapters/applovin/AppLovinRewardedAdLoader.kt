package com.velvovik.adapters.applovin

import com.applovin.mediation.MaxAdFormat
import com.velvovik.adapters.applovin.core.AppLovinAdLoader

/** A direct AppLovin rewarded ad. */
class AppLovinRewardedAdLoader(unitId: String) : AppLovinAdLoader(unitId, MaxAdFormat.REWARDED)
