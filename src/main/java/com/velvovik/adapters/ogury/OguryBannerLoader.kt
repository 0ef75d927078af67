package com.velvovik.adapters.ogury

import com.velvovik.mediation.core.MediationBannerAdRequest

/** An Ogury banner ad. */
class OguryBannerLoader(request: MediationBannerAdRequest) : OguryLoader()
