/*
 * Base for fetch results, holding the request id that subclasses use when they report.
 */
package dortanex.tech.dsp.presentation.ads;

/** The result of one interstitial fetch, on the UI thread. */
abstract class AdCallback {
    protected String requestId;

    void setRequestId(String requestId) { this.requestId = requestId; }
    abstract void onLoaded();
    abstract void onFailed(Exception e);
}
