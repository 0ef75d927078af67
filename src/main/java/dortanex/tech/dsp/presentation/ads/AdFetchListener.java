package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

import dortanex.tech.dsp.unfiled.ReporterPayload;

/** Reports an interstitial fetch to the ad's listener. */
class AdFetchListener extends AdCallback {
    private final InterstitialAd ad;

    /**
     * Only the ad is kept; the activity argument is not stored.
     */
    AdFetchListener(InterstitialAd ad, Activity activity) { this.ad = ad; }

    @Override
    void onLoaded() { ad.onLoaded(); }

    @Override
    void onFailed(Exception e) {
        // Tracks the failure with requestId, which is null if setRequestId was never called,
        // before telling the ad's listener.
        ad.onTrackAdLoadFailed(new ReporterPayload(requestId, ""), e);
        ad.onAdLoadFailed(e, ad.requestInfo);
    }
}
