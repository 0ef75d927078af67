package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.MediationRewardedAdRequest

/** An Ogury rewarded ad. */
class OguryRewardedLoader(request: MediationRewardedAdRequest) : OguryLoader()
