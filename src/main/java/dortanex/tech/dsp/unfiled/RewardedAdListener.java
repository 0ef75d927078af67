/*
 * A single callback without arguments, so no reward amount is passed.
 */
package dortanex.tech.dsp.unfiled;

/** Told when the user has earned a rewarded ad's reward. */
public interface RewardedAdListener {
    void onUserRewarded();
}
