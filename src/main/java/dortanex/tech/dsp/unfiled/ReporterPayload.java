/*
 * Immutable pair of request ids passed to BaseAd's tracking hooks.
 */
package dortanex.tech.dsp.unfiled;

public class ReporterPayload {
    public final String requestID;
    public final String drumRequestID;

    public ReporterPayload(String requestID, String drumRequestID) {
        this.requestID = requestID;
        this.drumRequestID = drumRequestID;
    }
}
