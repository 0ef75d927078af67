/*
 * Holds a placement, a request id and a network name, and writes views and clicks as debug log
 * lines. registerRequest runs its callback at once on the caller's thread.
 */
package dortanex.tech.analytics;

import android.util.Log;

import dortanex.tech.unfiled.MediationInfo;

/** Logs a loader's views and clicks with placement, request id and network. */
public class ISAnalyticService {
    private String placement, requestId, network;

    public void setPlacementName(String name) { placement = name; }
    /**
     * Keeps only the network name, so info must not be null.
     */
    public void setMediationInfo(MediationInfo info) { network = info.getNetworkName(); }
    public void setRequestID(String id) { requestId = id; }

    /** Runs {@code done} when the analytic request completes: at once, as there is no remote one. */
    public void registerRequest(Runnable done) { done.run(); }

    public void trackView() {
        Log.d("dortanex-analytics", "view " + placement + " " + requestId + " " + network);
    }

    public void trackClick() {
        Log.d("dortanex-analytics", "click " + placement + " " + requestId + " " + network);
    }

    /**
     * Clears the request id and the network but keeps the placement.
     */
    public void reset() { requestId = network = null; }
}
