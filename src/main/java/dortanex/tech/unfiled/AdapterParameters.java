/*
 * The constructor keeps the given map itself, not a copy, so later changes to it show through
 * params.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

/** One load for an adapter: placement, ad type (1 interstitial, 3 rewarded) and the loader's params. */
public class AdapterParameters {
    public final String placementId;
    public final int adType;
    public final HashMap<String, Object> params;

    public AdapterParameters(String placementId, int adType, HashMap<String, Object> params) {
        this.placementId = placementId;
        this.adType = adType;
        this.params = params;
    }
}
