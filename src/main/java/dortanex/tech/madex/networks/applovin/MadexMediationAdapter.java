/*
 * Bridges AppLovin MAX's adapter calls to the static Madex SDK for interstitial and rewarded ads.
 * MAX calls initialize first, which reads the app id, pushes consent, custom parameters and the
 * debug flag, then starts Madex and reports the outcome. Load and show calls check their inputs,
 * then register a forwarder object with Madex and start the Madex operation. The forwarders turn
 * each Madex callback into the matching MAX listener call, with failures mapped through
 * toMaxError. The adapter keeps no fields of its own; ad formats are passed to Madex as integers.
 */
package dortanex.tech.madex.networks.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import dortanex.tech.core.AdPayload;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.madex.Madex;
import dortanex.tech.unfiled.AdException;

/**
 * AppLovin MAX mediation adapter for the Madex SDK.
 * <p>
 * This adapter wraps all calls to the static {@link Madex} SDK and forwards
 * the results to the MaxAdapterListener callbacks.
 * 
 */
public class MadexMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter
{
    public MadexMediationAdapter(AppLovinSdk sdk) {
        super( sdk );
    }

    @Override
    public String getSdkVersion() {
        return Madex.getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.5.0";
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener completionListener ) {
        // A missing app_id yields null here and fails initialization at once, without calling into
        // Madex.
        String appId = parameters.getServerParameters().getString("app_id", null);
        if (appId == null) completionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "Invalid publisher id");
        else {
            // If Madex already reports this app id as initialized, success is returned
            // immediately, and consent, custom parameters and the debug flag are not reapplied.
            if (Madex.isInitialized(appId)) completionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
            else {
                applyUserConsent(parameters);

                Bundle bundle = parameters.getCustomParameters();

                // Every custom parameter, DEBUG included, is forwarded as a string; String.valueOf
                // turns a null value into the text "null".
                for (String key : bundle.keySet()) {
                    Madex.setCustomParams(key, String.valueOf(bundle.get(key)));
                }

                // The DEBUG value is cast to Boolean, so it must be stored as a Boolean rather
                // than, for example, the string "true".
                if (bundle.containsKey("DEBUG")) Madex.enableDebug((Boolean) bundle.get("DEBUG"));

                // Completion is reported from Madex's callbacks; on failure the exception's JSON
                // form becomes the error message passed to MAX.
                Madex.initialize(appId, new InitializationListener() {
                    @Override
                    public void onInitializeSuccess() {
                        completionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
                    }

                    @Override
                    public void onInitializeFailed(AdException e) {
                        completionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, e.toJSONString());
                    }
                });
            }
        }
    }

    // region Ad loading

    // Madex ad type 1 is interstitial, 3 is rewarded
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        // An ad Madex already holds for this placement is reported as loaded without issuing a new
        // request.
        if (Madex.isAdLoaded(1, placementId)) {
            listener.onInterstitialAdLoaded();
            return;
        }

        // When Madex refuses a new load for this placement, MAX is told AD_NOT_READY.
        if (!Madex.canLoadAd(1, placementId)) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }

        if (!Madex.isInitialized()) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (placementId == null) {
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Consent is pushed again on every load, so Madex sees the value carried by this request.
        applyUserConsent(parameters);

        // A new forwarder wraps this call's listener and is handed to Madex before loadAd, so the
        // outcome of this load reaches this listener.
        Madex.setInterstitialListener(new InterstitialForwarder(listener));
        Madex.loadAd(activity, 1, placementId);
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        // Same sequence of checks as loadInterstitialAd, using rewarded type 3 and the rewarded
        // listener callbacks.
        if (Madex.isAdLoaded(3, placementId)) {
            listener.onRewardedAdLoaded();
            return;
        }

        if (!Madex.canLoadAd(3, placementId)) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }

        if (!Madex.isInitialized()) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.NOT_INITIALIZED);
            return;
        }

        if (placementId == null) {
            listener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        applyUserConsent(parameters);

        Madex.setRewardedListener(new RewardedForwarder(listener));
        Madex.loadAd(activity, 3, placementId);
    }
    // endregion


    // region Ad Show

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        if (placementId == null) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Showing requires an ad already loaded for the placement; otherwise the display fails
        // with INTERNAL_ERROR and Madex is not asked to show.
        if (Madex.isAdLoaded(1, placementId)) {
            // The forwarder is replaced with one wrapping the listener given to this show call, so
            // displayed, hidden and display-failure callbacks go to it.
            Madex.setInterstitialListener(new InterstitialForwarder(listener));
            Madex.showAd(activity, 1, placementId);
        } else listener.onInterstitialAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        if (activity == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.MISSING_ACTIVITY);
            return;
        }

        if (placementId == null) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }

        // Mirrors showInterstitialAd for rewarded ads with type 3.
        if (Madex.isAdLoaded(3, placementId)) {
            Madex.setRewardedListener(new RewardedForwarder(listener));
            Madex.showAd(activity, 3, placementId);
        } else listener.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR);
    }
    // endregion

    @Override
    public void onDestroy() {}

    // region Privacy

    private void applyUserConsent(final MaxAdapterParameters parameters) {
        // A null consent means MAX has no value to pass, so Madex's current consent setting is
        // left unchanged.
        Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            Madex.setUserConsent(hasUserConsent);
        }
    }
    // endregion

    // region Listeners

    private static class InterstitialForwarder implements InterstitialListener {
        /**
         * MAX listener that every Madex interstitial callback is relayed to; the Madex payload is
         * not passed on.
         */
        private final MaxInterstitialAdapterListener listener;
        private InterstitialForwarder(MaxInterstitialAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInterstitialLoaded(AdPayload payload) {
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onInterstitialLoadFail(AdPayload payload, AdException exception) {
            // Load failures go through toMaxError, so the MAX error reflects the Madex error code.
            listener.onInterstitialAdLoadFailed( toMaxError(exception) );
        }

        @Override
        public void onInterstitialShown(AdPayload payload) {
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onInterstitialShowFailed(AdPayload payload, AdException exception) {
            listener.onInterstitialAdDisplayFailed( toMaxError(exception) );
        }

        @Override
        public void onInterstitialClosed(AdPayload payload) {
            listener.onInterstitialAdHidden();
        }
    }

    /**
     * Non-static, unlike InterstitialForwarder, so onUserRewarded can call getReward() inherited
     * by the enclosing adapter.
     */
    private class RewardedForwarder implements RewardedListener {
        private final MaxRewardedAdapterListener listener;
        private RewardedForwarder(MaxRewardedAdapterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onRewardedLoaded(AdPayload payload) {
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onRewardedLoadFail(AdPayload payload, AdException exception) {
            listener.onRewardedAdLoadFailed( toMaxError(exception) );
        }

        @Override
        public void onRewardedShown(AdPayload payload) {
            listener.onRewardedAdDisplayed();
        }

        @Override
        public void onRewardedShowFailed(AdPayload payload, AdException exception) {
            listener.onRewardedAdDisplayFailed( toMaxError(exception) );
        }

        @Override
        public void onRewardedVideoStarted(AdPayload payload) { }

        @Override
        public void onRewardedVideoCompleted(AdPayload payload) { }

        @Override
        public void onUserRewarded(AdPayload payload) {
            // The reward object comes from the adapter base class, not from the Madex payload.
            listener.onUserRewarded( getReward() );
        }

        @Override
        public void onRewardedClosed(AdPayload payload) {
            listener.onRewardedAdHidden();
        }
    }

    // Maps Madex error codes to MAX adapter errors
    static MaxAdapterError toMaxError(AdException exception) {
        // Codes 2, 3, 4 and 8 each map to their own MAX error, and 6 falls through to share 7's
        // INVALID_CONFIGURATION; any other code, for example 5, becomes INTERNAL_ERROR.
        switch ( exception.getCode() ) {
            case 2: return MaxAdapterError.SERVER_ERROR;
            case 3: return MaxAdapterError.TIMEOUT;
            case 4: return MaxAdapterError.NO_FILL;
            case 6:
            case 7: return MaxAdapterError.INVALID_CONFIGURATION;
            case 8: return MaxAdapterError.BAD_REQUEST;
            default: return MaxAdapterError.INTERNAL_ERROR;
        }
    }
    // endregion
}
