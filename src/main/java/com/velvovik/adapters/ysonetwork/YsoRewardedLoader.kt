package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.core.MediationRewardedAdRequest

/** A YsoNetwork rewarded ad. */
class YsoRewardedLoader(request: MediationRewardedAdRequest) : YsoLoader()
