package com.velvovik.adapters.ysonetwork

import com.velvovik.mediation.core.MediationBannerAdRequest

/** A YsoNetwork banner ad. */
class YsoBannerLoader(request: MediationBannerAdRequest) : YsoLoader()
