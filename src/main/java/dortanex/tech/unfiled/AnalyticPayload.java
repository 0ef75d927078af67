/*
 * Immutable pair of request ids that each AnalyticTracker callback receives.
 */
package dortanex.tech.unfiled;

public class AnalyticPayload {
    public final String requestID;
    public final String drumRequestID;

    public AnalyticPayload(String requestID, String drumRequestID) {
        this.requestID = requestID;
        this.drumRequestID = drumRequestID;
    }
}
