/*
 * Stand-in: one plain ad shared by the ad SDK stand-ins in stubs/ (no vendor's API or code).
 * Formats as the library's AdFormat values. A unit id containing "nofill" gets no fill (code 3).
 */
package standin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class StandInAd {
    public static final int BANNER = 0, INTERSTITIAL = 1, REWARDED = 2, NATIVE = 3, APP_OPEN = 4;

    public interface Listener {
        void onLoaded(StandInAd ad);
        void onLoadFailed(int code, String message);
        void onShown();
        void onShowFailed(int code, String message);
        void onRewarded();
        void onClosed();
    }

    private final String unitId;
    private final int format;
    private Listener listener;
    private boolean ready;

    public StandInAd(String unitId, int format) {
        this.unitId = unitId;
        this.format = format;
    }

    /** Runs the task on the main thread, where the SDKs deliver their callbacks. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void load(Listener l) {
        listener = l;
        post(() -> {
            if (listener != l) return; // destroyed or loaded again meanwhile
            if (unitId == null || unitId.contains("nofill")) {
                l.onLoadFailed(3, "No fill");
            } else {
                ready = true;
                l.onLoaded(this);
            }
        });
    }

    /** Shows a loaded full screen ad once: shown, rewarded (rewarded format), closed. */
    public void show(Activity activity) {
        Listener l = listener;
        if (l == null) return;
        if (!ready) {
            l.onShowFailed(0, "Ad is not ready");
            return;
        }
        ready = false;
        l.onShown();
        if (format == REWARDED) l.onRewarded();
        l.onClosed();
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
