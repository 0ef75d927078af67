/*
 * Both callbacks arrive on an OkHttp thread and move all WebView work and listener reports to the
 * activity's UI thread. On success the parsed answer is stored on the ad and the view gets a
 * click-reporting client. The template is loaded before onLoaded fires, and any failure goes
 * through fail.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.dsp.unfiled.AdResponse;
import dortanex.tech.dsp.unfiled.ReporterPayload;

/**
 * Loads the rewarded answer's video into the template in the ad's WebView, on the UI thread. The
 * page reports the end through the "DortanexBridge" JavaScript interface.
 */
class VideoAdRequestListener implements Callback {
    private final RewardedAd ad;
    private final WebView view;
    private final Activity activity;
    private final String template;

    VideoAdRequestListener(RewardedAd ad, WebView view, Activity activity, String template) {
        this.ad = ad;
        this.view = view;
        this.activity = activity;
        this.template = template;
    }

    @Override
    public void onFailure(Call call, IOException e) { activity.runOnUiThread(() -> fail(e)); }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Runs on the OkHttp thread; no fill, HTTP errors and a non-JSON body all throw here
            // and end in fail.
            AdResponse res = BaseAd.readResponse(response);
            activity.runOnUiThread(() -> {
                ad.videoAdResponse = res;
                ad.installWebView(view, new InterstitialWebViewClient(ad, null, null, res));
                // Added before the load, since an interface is only seen by pages loaded after it
                // is added.
                view.addJavascriptInterface(ad, "DortanexBridge");
                view.loadDataWithBaseURL(null, template.replace("{{VIDEO_URL}}", res.getVideoUrl()), "text/html", "UTF-8", null);
                // Reported once the load is queued; it does not wait for the page or the video.
                ad.onLoaded();
            });
        } catch (Exception e) {
            activity.runOnUiThread(() -> fail(e));
        }
    }

    private void fail(Exception e) {
        ad.onTrackAdLoadFailed(new ReporterPayload(ad.randomRequestID, ""), e);
        ad.onAdLoadFailed(e, ad.requestInfo);
    }
}
