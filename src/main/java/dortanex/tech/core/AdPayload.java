/*
 * Immutable holder for the placement name sent with every public listener event.
 */
package dortanex.tech.core;

/** Sent with every public listener call: the placement the ad belongs to. */
public class AdPayload {
    public final String placementName;

    public AdPayload(String placementName) { this.placementName = placementName; }
}
