/*
 * Holds one request and serializes it into the body BaseAd.createRequest posts; its id is the one
 * onAdLoadFailed attaches to errors.
 */
package dortanex.tech.dsp.unfiled;

import java.util.HashMap;

import org.json.JSONObject;

/** One ad request: a random id, the config and the ad type (1 interstitial, 3 rewarded). */
public class AdRequestInfo {
    public final String id;
    public final AdConfig config;
    public final int adType;

    public AdRequestInfo(String id, AdConfig config, int adType) {
        this.id = id;
        this.config = config;
        this.adType = adType;
    }

    /** The body posted to the ad server. */
    public String toJson() {
        // A HashMap is used, so key order in the JSON text is not fixed; adType is written as a
        // number.
        HashMap<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("publisherId", config.publisherId);
        json.put("placementId", config.placementId);
        json.put("adType", adType);
        return new JSONObject(json).toString();
    }
}
