/*
 * Parses the body once, in the constructor, which throws JSONException unless it is a JSON object;
 * readResponse lets that escape, so the load fails with code 1.
 */
package dortanex.tech.dsp.unfiled;

import org.json.JSONException;
import org.json.JSONObject;

/** The ad server's answer; a missing field reads as "". */
public class AdResponse {
    private final JSONObject json;

    public AdResponse(String body) throws JSONException { json = new JSONObject(body); }

    /**
     * optString also turns non-string values into text, e.g. "id":7 reads as "7".
     */
    public String getId() { return json.optString("id"); }

    /** The interstitial's HTML creative. */
    public String getMarkup() { return json.optString("markup"); }

    /** The rewarded video. */
    public String getVideoUrl() { return json.optString("videoUrl"); }
    public String getViewTrackingUrl() { return json.optString("viewTrackingUrl"); }
    public String getClickTrackingUrl() { return json.optString("clickTrackingUrl"); }
}
