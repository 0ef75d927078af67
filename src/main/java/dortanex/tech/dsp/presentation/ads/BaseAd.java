/*
 * Base of the DSP ad formats: builds a JSON POST from the AdConfig and the subclass's ad type,
 * sends it on a shared OkHttpClient, and reads the answer into an AdResponse or a coded
 * AdException. Subclasses and callbacks such as VideoAdRequestListener report through onLoaded,
 * onAdLoadFailed, onAdShown, onAdClicked and onAdClosed, which all forward to the listener. So
 * setListener and createAdRequest must run before any report.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdRequestInfo;
import dortanex.tech.dsp.unfiled.AdResponse;
import dortanex.tech.dsp.unfiled.AdWebViewClient;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.UnfiledAdapterListener;

/** A DSP ad: fetched from the ad server (AdConfig.url), tracked, reported to its mediation loader. */
public abstract class BaseAd {
    static final OkHttpClient client = new OkHttpClient();
    static final MediationInfo INFO = new MediationInfo("Dortanex");
    /**
     * Fixed per ad instance; InterstitialWebViewClient puts it in each ClickEvent so subscribers
     * can tell which ad was clicked.
     */
    public final String uuid = UUID.randomUUID().toString();
    protected final AdConfig adConfig;
    /**
     * Held weakly, so this field does not keep the activity alive; get() may return null.
     */
    protected final WeakReference<Activity> activity;
    /** The rewarded video's WebView; null where none can be made. */
    protected WebView view;
    protected AdResponse videoAdResponse;
    protected String randomRequestID;
    /**
     * Replaced by each createAdRequest together with randomRequestID; onAdLoadFailed reads its id,
     * so it must be set before a failure is reported.
     */
    protected AdRequestInfo requestInfo;
    protected UnfiledAdapterListener listener;
    private boolean loaded;

    public BaseAd(AdConfig adConfig, Activity activity) {
        this.adConfig = adConfig;
        this.activity = new WeakReference<>(activity);
        try {
            view = new WebView(activity);
        } catch (RuntimeException noWebView) {
            // RewardedAd reports the missing view.
        }
    }

    public void setListener(UnfiledAdapterListener listener) { this.listener = listener; }
    public abstract void fetchAd(Activity activity);
    public abstract void showAd(Activity activity);
    public abstract int getLayoutId();
    public abstract int getAdType();
    public boolean canShowAd() { return loaded; }
    public void destroyAd() { EventBus.getDefault().unregister(this); }

    public AdRequestInfo createAdRequest(Activity activity, Map<String, String> extras) {
        randomRequestID = UUID.randomUUID().toString();
        return requestInfo = new AdRequestInfo(randomRequestID, adConfig, getAdType());
    }

    /**
     * The URL comes from the request's own config; Request.Builder.url throws
     * IllegalArgumentException for a string that is not an http or https URL.
     */
    public Request createRequest(Activity activity, AdRequestInfo info) {
        RequestBody body = RequestBody.create(info.toJson(), MediaType.get("application/json"));
        return new Request.Builder().url(info.config.url).post(body).build();
    }

    public void fetchAd(Request request, Callback callback) { client.newCall(request).enqueue(callback); }

    public void installWebView(WebView view, AdWebViewClient webViewClient) {
        WebViewHelper.WebViewInstaller.install(view);
        if (webViewClient != null) view.setWebViewClient(webViewClient);
    }

    /** The rewarded video page (assets/dortanex_video.html), or null. */
    public String getVideoTemplate(Activity activity) {
        // try-with-resources closes the asset stream on both paths; a missing asset throws
        // IOException, which gives null.
        try (BufferedSource in = Okio.buffer(Okio.source(activity.getAssets().open("dortanex_video.html")))) {
            return in.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    /** The ad server's answer: no ad (204, empty body) is code 4, 400 is 8, other failures 2. */
    static AdResponse readResponse(Response response) throws Exception {
        try (Response r = response) {
            String body = r.body().string();
            // The try closes the response on every path. An empty 2xx body is checked first, so it
            // counts as no fill rather than a JSON error; a 400 with an empty body skips this
            // check and gets code 8.
            if (r.isSuccessful() && body.isEmpty()) throw new AdException(4, "No fill");
            if (r.code() == 400) throw new AdException(8, "Bad request");
            // Any other non-2xx, e.g. 500, gives code 2 with the message "HTTP 500"; a 2xx body
            // that is not a JSON object throws JSONException from AdResponse instead.
            if (!r.isSuccessful()) throw new AdException(2, "HTTP " + r.code());
            return new AdResponse(body);
        }
    }

    void onLoaded() {
        // The flag is set before the listener hears of the load, so canShowAd already returns true
        // inside onAdLoaded.
        loaded = true;
        listener.onAdLoaded(INFO);
    }

    public void onAdLoadFailed(Exception e, AdRequestInfo info) {
        // SocketTimeoutException is tested before IOException because it is one; e.g. a read
        // timeout gives 3, a refused connection 2, a JSONException 1, and a null message becomes
        // the text "null".
        AdException error = e instanceof AdException ? (AdException) e : new AdException(
                e instanceof SocketTimeoutException ? 3 : e instanceof IOException ? 2 : 1, String.valueOf(e.getMessage()));
        error.getExternalInfo().put("requestID", info.id);
        listener.onAdLoadFailed(error);
    }

    public void onAdShown() { listener.onAdShown(INFO); }
    public void onAdClicked() { listener.onClicked(INFO); }

    public void onAdClosed() {
        destroyAd();
        listener.onAdClosed();
    }

    public void trackView(String url) { ping(url); }
    public void trackClick(String url) { ping(url); }

    /** GETs a tracking URL off the UI thread, ignoring the answer. */
    private static void ping(String url) {
        // A null or unparsable URL is dropped without a request; HttpUrl.parse also rejects
        // schemes other than http and https.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) return;
        // One thread per ping; the response is closed unread and network errors are dropped.
        new Thread(() -> {
            try {
                client.newCall(new Request.Builder().url(httpUrl).build()).execute().close();
            } catch (IOException ignored) {
            }
        }).start();
    }

    // Hooks for a reporter, which this SDK does not have.
    public void onTrackAdShown(ReporterPayload payload) { }
    public void onTrackAdClicked(ReporterPayload payload) { }
    public void onTrackAdLoadFailed(ReporterPayload payload, Exception e) { }
    public void onVideoCompleted() { }

    /** The rewarded video page calls it at the end. */
    public void reportComplete() { }
}
