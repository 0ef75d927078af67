/*
 * Interstitial events for the app, each with the placement payload. Failures also carry an
 * AdException.
 */
package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

/** The app's interstitial callbacks (Madex.setInterstitialListener). */
public interface InterstitialListener {
    void onInterstitialLoaded(AdPayload payload);
    void onInterstitialLoadFail(AdPayload payload, AdException e);
    void onInterstitialShown(AdPayload payload);
    void onInterstitialShowFailed(AdPayload payload, AdException e);
    void onInterstitialClosed(AdPayload payload);
}
