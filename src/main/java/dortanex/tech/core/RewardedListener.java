/*
 * Rewarded events for the app, each with the placement payload. MediationLoader.report calls the
 * loaded, load-fail, shown, show-failed, closed and user-rewarded methods.
 */
package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

/** The app's rewarded callbacks (Madex.setRewardedListener). */
public interface RewardedListener {
    void onRewardedLoaded(AdPayload payload);
    void onRewardedLoadFail(AdPayload payload, AdException e);
    void onRewardedShown(AdPayload payload);
    void onRewardedShowFailed(AdPayload payload, AdException e);
    void onRewardedVideoStarted(AdPayload payload);
    void onRewardedVideoCompleted(AdPayload payload);
    void onUserRewarded(AdPayload payload);
    void onRewardedClosed(AdPayload payload);
}
