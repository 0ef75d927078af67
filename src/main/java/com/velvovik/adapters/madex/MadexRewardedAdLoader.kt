package com.velvovik.adapters.madex

/** A Madex rewarded ad (ad type 3). */
class MadexRewardedAdLoader(unitId: String) : MadexAdLoader(unitId, 3)
