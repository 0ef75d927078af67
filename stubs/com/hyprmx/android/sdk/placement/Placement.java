/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.placement;

import standin.StandInAd;

/**
 * Typed by name: empty or containing "invalid" is INVALID, containing "rewarded" REWARDED, else
 * INTERSTITIAL.
 */
public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    public PlacementType getType() {
        if (name.isEmpty() || name.contains("invalid")) return PlacementType.INVALID;
        return name.contains("rewarded") ? PlacementType.REWARDED : PlacementType.INTERSTITIAL;
    }

    /** Stand-in extra: one ad of the format for this placement. */
    public StandInAd createAd(int format) {
        return new StandInAd(name, format);
    }
}
