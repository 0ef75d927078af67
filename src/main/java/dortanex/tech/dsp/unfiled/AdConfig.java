/*
 * Holds three immutable values: AdRequestInfo.toJson sends both ids, and BaseAd.createRequest
 * posts to url.
 */
package dortanex.tech.dsp.unfiled;

/** Where and for whom an ad is fetched: the ad server URL (PUBLISHER_URL), publisher and placement. */
public class AdConfig {
    public final String url;
    public final String publisherId;
    public final String placementId;

    public AdConfig(String url, String publisherId, String placementId) {
        this.url = url;
        this.publisherId = publisherId;
        this.placementId = placementId;
    }
}
