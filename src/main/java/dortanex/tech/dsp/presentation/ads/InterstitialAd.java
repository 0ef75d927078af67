/*
 * Runs an interstitial ad that subscribes itself to the default EventBus and reacts only to events
 * whose id equals its own uuid. fetchAd builds request info and sends the request, with an
 * AdRequestListener wrapping an AdFetchListener callback. showAd opens InterstitialAdActivity,
 * passing the uuid. When that activity's CreatedEvent arrives, ready creatives are gathered from
 * the holders in baraban and posted as an InterstitialReadyEvent, and the shown, clicked and
 * closed steps are tracked.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.ClickEvent;
import dortanex.tech.dsp.presentation.activities.CloseEvent;
import dortanex.tech.dsp.presentation.activities.CreatedEvent;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.presentation.activities.InterstitialReadyEvent;
import dortanex.tech.dsp.presentation.activities.ViewEvent;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdRequestInfo;
import dortanex.tech.dsp.unfiled.AdResponse;
import dortanex.tech.dsp.unfiled.AdWebViewClient;
import dortanex.tech.dsp.unfiled.ReporterPayload;

/**
 * Interstitial ad
 *
 */
public class InterstitialAd extends BaseAd {
    /**
     * Holders keyed by integer; onCreatedEvent reads either every value or only key 0, and
     * destroyAd empties the map.
     */
    protected final HashMap<Integer, AdHolder> baraban = new HashMap<>();

    public InterstitialAd(AdConfig adConfig, Activity activity) {
        super(adConfig, activity);
        // EventBus throws if an object registers twice, so a second registration is skipped, and
        // the log line along with it.
        if(EventBus.getDefault().isRegistered(this)) return;
        EventBus.getDefault().register(this);
        Log.i("dortanex-dsp", "Create new interstitial ad");
    }

    public AdWebViewClient createWebViewClient(String requestId, AdResponse adResponse, AdCallback callback) {
        return new InterstitialWebViewClient(this, callback, requestId, adResponse);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        baraban.clear();
    }

    @Override
    public void fetchAd(Activity activity) {
        AdRequestInfo requestInfo = createAdRequest(activity, null);
        // The random request id becomes the request id, and AdFetchListener acts as the callback
        // for the overload below.
        fetchAd(activity, requestInfo, randomRequestID, new AdFetchListener(this, activity));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_interstitial_ad;
    }

    @Override
    public void installWebView(WebView view, AdWebViewClient webViewClient) {
        // The view is configured even when no client is given; a client is attached only when one
        // is passed.
        WebViewHelper.WebViewInstaller.install(view);
        if(webViewClient == null) return;
        view.setWebViewClient(webViewClient);
    }

    public void loadWebView(WebView view, String template) {
        // The fixed https base URL gives the template an origin for its relative URLs; encoding
        // and history URL are left null.
        view.loadDataWithBaseURL("https://ads.example/ad", template, "text/html", null,null);
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        // Every registered ad receives every event, so this id check keeps each ad tied to its own
        // activity.
        if(!event.id.equals(this.uuid)) return;
        onAdClosed();
    }

    @Subscribe
    public void onCreatedEvent(CreatedEvent event) {
        if(!event.id.equals(this.uuid)) return;
        ArrayList<AdResponse> responses = new ArrayList<>();
        ArrayList<WebView> views = new ArrayList<>();
        // With a video response, only the holder at key 0 is used; otherwise every holder with a
        // response and a view. For example, {0: complete, 1: view null} yields one creative.
        if(videoAdResponse == null) {
            for(AdHolder holder : baraban.values()) {
                if(holder == null) continue;
                if(holder.response == null) continue;
                if(holder.view == null)  continue;
                responses.add(holder.response);
                views.add(holder.view);
            }
        } else {
            AdHolder holder = baraban.get(0);
            if(holder != null && holder.response != null && holder.view != null) {
                responses.add(holder.response);
                views.add(holder.view);
            }
        }
        // Posted even when both lists are empty.
        EventBus.getDefault().post(new InterstitialReadyEvent(uuid, adConfig, responses, views, view));
        // Only the first collected creative counts as shown, and HashMap iteration order decides
        // which one is first.
        if(!responses.isEmpty()) {
            AdResponse response = responses.get(0);
            trackView(response.getViewTrackingUrl());
            onTrackAdShown(new ReporterPayload(response.getId(), ""));
        }
        // Reported even when no creative was ready.
        onAdShown();
    }

    @Subscribe
    public void onTrackClickEvent(ClickEvent event) {
        if(!event.id.equals(this.uuid)) return;
        // The event carries the clicked response, so its click URL and id are the ones tracked.
        trackClick(event.response.getClickTrackingUrl());
        onTrackAdClicked(new ReporterPayload(event.response.getId(), ""));
        onAdClicked();
    }

    @Subscribe
    public void onTrackViewEvent(ViewEvent event) {
        if(!event.id.equals(this.uuid)) return;
        // Only the reporter is notified here; no view-tracking URL is requested, unlike in
        // onCreatedEvent.
        onTrackAdShown(new ReporterPayload(event.response.getId(), ""));
    }

    @Override
    public void showAd(Activity activity) {
        // Nothing happens when canShowAd returns false.
        if(!canShowAd()) return;
        Intent intent = new Intent(activity, InterstitialAdActivity.class);
        // The activity uses this "ID" extra to tag the events it posts back.
        intent.putExtra("ID", this.uuid);
        activity.startActivity(intent);
    }

    @Override
    public int getAdType() { return 1; }

    public void fetchAd(Activity activity, AdRequestInfo requestInfo, String requestId, AdCallback callback) {
        // The request id is set on the callback before the request is sent.
        callback.setRequestId(requestId);
        Request request = createRequest(activity, requestInfo);
        fetchAd(request, new AdRequestListener(this, callback, requestId, activity));
    }
}
