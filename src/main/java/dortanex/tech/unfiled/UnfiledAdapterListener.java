/*
 * Success reports carry the network's MediationInfo and failures an AdException; BaseAd forwards
 * each of its reports here.
 */
package dortanex.tech.unfiled;

/** What an adapter reports about its ad to the mediation loader. */
public interface UnfiledAdapterListener {
    void onAdLoaded(MediationInfo info);
    void onAdLoadFailed(AdException e);
    void onAdShown(MediationInfo info);
    void onAdShowFailed(AdException e);
    void onClicked(MediationInfo info);
    void onAdClosed();
}
