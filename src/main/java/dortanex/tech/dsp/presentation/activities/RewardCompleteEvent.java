/*
 * Carries the id of the rewarded ad whose video finished.
 */
package dortanex.tech.dsp.presentation.activities;

/** Posted when the rewarded video has been watched to the end. */
public class RewardCompleteEvent {
    public final String id;

    public RewardCompleteEvent(String id) { this.id = id; }
}
