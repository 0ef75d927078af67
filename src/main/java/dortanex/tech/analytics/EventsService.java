/*
 * Keeps app, publisher, cabinet, placement and format values set through the setters, and writes
 * each event as one space-separated debug log line. Fields that were never set appear as "null".
 */
package dortanex.tech.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dortanex.tech.unfiled.AnalyticPayload;

/** Logs the loader's analytics events (ad_loaded, ad_shown, ...). */
public class EventsService {
    private String app, publisherId, placement, cabinet, format;

    /**
     * The no-argument form leaves app null.
     */
    public EventsService() { }
    public EventsService(Context context) { app = context.getPackageName(); }

    public void setPublisherID(String id) { publisherId = id; }
    public void setPlacementName(String name) { placement = name; }
    public void setCabinetName(String name) { cabinet = name; }
    public void setAdFormat(String format) { this.format = format; }

    public void makeEvent(String event, AnalyticPayload payload, String errorJson, String adapter) {
        // Token order is event, app, publisher, cabinet, placement, format, adapter, request id,
        // drum request id, error. The payload must not be null.
        Log.d("dortanex-events", TextUtils.join(" ", new Object[]{event, app, publisherId, cabinet, placement, format,
                adapter, payload.requestID, payload.drumRequestID, errorJson}));
    }
}
