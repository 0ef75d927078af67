/*
 * OkHttp callback for one interstitial request, called on an OkHttp thread. The response is parsed
 * there. The WebView is built, loaded and stored under key 0 of the ad's baraban on the UI thread,
 * and then the callback is told the ad loaded. Network errors and parse errors reach the callback
 * as onFailed, also on the UI thread.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.unfiled.AdResponse;

/** Loads the interstitial's answer into a new WebView, the drum's first entry, on the UI thread. */
class AdRequestListener implements Callback {
    private final InterstitialAd ad;
    private final AdCallback callback;
    private final String requestId;
    private final Activity activity;

    AdRequestListener(InterstitialAd ad, AdCallback callback, String requestId, Activity activity) {
        this.ad = ad;
        this.callback = callback;
        this.requestId = requestId;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) { activity.runOnUiThread(() -> callback.onFailed(e)); }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Parsed on the OkHttp thread, before any UI work starts.
            AdResponse res = BaseAd.readResponse(response);
            activity.runOnUiThread(() -> {
                // The WebView is made inside the UI block, because WebViews must be created on the
                // UI thread.
                WebView view = new WebView(activity);
                ad.installWebView(view, ad.createWebViewClient(requestId, res, callback));
                ad.loadWebView(view, res.getMarkup());
                // Key 0 replaces any earlier entry, so the newest answer is the first one.
                ad.baraban.put(0, new AdHolder(res, view));
                // Called after the holder is stored, so the callback can already find it.
                callback.onLoaded();
            });
        } catch (Exception e) {
            // Only parse errors land here. Throws inside the UI block happen later and are not
            // caught by this try.
            activity.runOnUiThread(() -> callback.onFailed(e));
        }
    }
}
