/*
 * Base adapter shared by every network and by the root adapter. Each instance owns one AdPlatform
 * config and one init request, and isInitialized reads that request's state. loadAdUnit checks the
 * request's runtime class and calls the matching loadAd overload. A network overrides only the
 * formats it serves. The defaults fail the request with AdError code 2 and return null, and
 * collectSignals fails the same way. The setting hooks (debug, mute, privacy) do nothing unless
 * overridden.
 */
package com.velvovik.mediation.core;

import android.content.Context;

import com.cleversolutions.ads.AdError;
import com.velvovik.internal.mediation.AdPlatform;
import com.velvovik.internal.services.ContextService;
import com.velvovik.internal.services.ServiceLocator;
import com.velvovik.mediation.MediationPrivacy;

import kotlin.reflect.KClass;

/**
 * Base of the network adapters and of the root adapter. Written in Java, so that Kotlin may read
 * isInitialized() both as a property and as a call.
 */
public abstract class MediationAdapterBase {
    /** Id, name, remote settings and last init error of this adapter. */
    public final AdPlatform config = new AdPlatform();

    /** The one init request of this adapter: initAds gets it, the network completes it. */
    public final MediationInitAdRequest initRequest = new MediationInitAdRequest(this);

    public abstract String getAdapterVersion();

    public abstract String getSDKVersion();

    public abstract KClass<?> getNetworkClass();

    public abstract void initAds(MediationInitAdRequest request);

    /**
     * Returns an empty string unless a network overrides it.
     */
    public String getMinSDKVersion() {
        return "";
    }

    /** Formats with bidding, bit `1 shl AdFormat.value`. */
    public int supportBidding() {
        // Returns 0 by default, so no bit is set. A network bidding on interstitial and rewarded
        // would return (1 shl 1) | (1 shl 2) = 2 + 4 = 6.
        return 0;
    }

    public String getIntegrationError(Context context) {
        // Returns null unless a network overrides it.
        return null;
    }

    /** True once this adapter's init request succeeded. */
    public boolean isInitialized() {
        // Stays false while the init is idle, running or failed, and becomes true after any later
        // success.
        return initRequest.isSuccess();
    }

    // A format a network does not override fails on its request and returns null.
    public MediationAdLoader loadAd(MediationBannerAdRequest request) {
        // Any override in a subclass is what loadAdUnit reaches, because these methods are
        // virtual.
        return unsupported(request);
    }

    public MediationAdLoader loadAd(MediationInterstitialAdRequest request) {
        return unsupported(request);
    }

    public MediationAdLoader loadAd(MediationRewardedAdRequest request) {
        return unsupported(request);
    }

    public MediationAdLoader loadAd(MediationAppOpenAdRequest request) {
        return unsupported(request);
    }

    public MediationAdLoader loadAd(MediationNativeAdRequest request) {
        return unsupported(request);
    }

    /** Calls the loadAd overload of the request's class. */
    public final MediationAdLoader loadAdUnit(MediationAdUnitRequest request) {
        // The checks run in order, so only the first class that matches counts.
        if (request instanceof MediationBannerAdRequest) return loadAd((MediationBannerAdRequest) request);
        if (request instanceof MediationInterstitialAdRequest) return loadAd((MediationInterstitialAdRequest) request);
        if (request instanceof MediationRewardedAdRequest) return loadAd((MediationRewardedAdRequest) request);
        if (request instanceof MediationNativeAdRequest) return loadAd((MediationNativeAdRequest) request);
        // The fifth subclass, app open, is reached by the cast without its own instanceof test.
        return loadAd((MediationAppOpenAdRequest) request);
    }

    public void collectSignals(MediationAdSignalRequest request) {
        // Fails at once with the same code 2 that unsupported formats use, so a caller gets one
        // result and no signals.
        request.onFailure(new AdError(2, "Bidding not supported"));
    }

    public void onDebugModeChanged(boolean debug) {
    }

    public void onMuteAdSoundsChanged(boolean muted) {
    }

    public void onUserPrivacyChanged(MediationPrivacy privacy) {
    }

    public String getLogTag() {
        // The log tag is the adapter's configured name.
        return config.getName();
    }

    public ContextService getContextService() {
        return ServiceLocator.INSTANCE.getContextService();
    }

    /** The app's manifest meta-data value for key, or null. */
    public String getMetaData(String key) {
        return ServiceLocator.INSTANCE.getStrParameter(key);
    }

    /** A static field's value read by reflection, or "" when it cannot be read. */
    public String getConstValue(Class<?> clazz, String field) {
        try {
            // getField finds only public fields, and get(null) reads a static one. A missing
            // field, a non-static field or any other throw gives "" instead of an exception.
            return String.valueOf(clazz.getField(field).get(null));
        } catch (Throwable t) {
            return "";
        }
    }

    private MediationAdLoader unsupported(MediationAdUnitRequest request) {
        // For example, a native request to an adapter without that override fails with "Native not
        // supported".
        request.onFailure(new AdError(2, request.getFormat().getLabel() + " not supported"));
        return null;
    }
}
