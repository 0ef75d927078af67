/*
 * One callback per stage of an ad's life; the two failure callbacks also get the AdException with
 * its code.
 */
package dortanex.tech.unfiled;

public interface AnalyticTracker {
    void onTrackAdClicked(AnalyticPayload payload);
    void onTrackAdLoadFailed(AnalyticPayload payload, AdException e);
    void onTrackAdLoaded(AnalyticPayload payload);
    void onTrackAdShowFailed(AnalyticPayload payload, AdException e);
    void onTrackAdShown(AnalyticPayload payload);
    void onTrackLoadStart(AnalyticPayload payload);
}
