/*
 * Runs a rewarded video ad that subscribes itself to the default EventBus and handles only events
 * carrying its uuid. fetchAd builds a request and a video template. If the view or the template is
 * missing, it reports a load failure; otherwise a VideoAdRequestListener takes the response.
 * showAd opens RewardedAdActivity, and that activity's CreatedEvent leads to a RewardedReadyEvent
 * with the video response and view. Page script calls reportComplete, which marks the video
 * complete, rewards the user and posts RewardCompleteEvent.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.ClickEvent;
import dortanex.tech.dsp.presentation.activities.CloseEvent;
import dortanex.tech.dsp.presentation.activities.CompanionClickEvent;
import dortanex.tech.dsp.presentation.activities.CompanionViewEvent;
import dortanex.tech.dsp.presentation.activities.CreatedEvent;
import dortanex.tech.dsp.presentation.activities.RewardCompleteEvent;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.activities.RewardedReadyEvent;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdRequestInfo;
import dortanex.tech.dsp.unfiled.AdResponse;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RewardedAdListener;

/**
 * Rewarded video
 *
 */
public class RewardedAd extends BaseAd implements RewardedAdListener {
    public RewardedAd(AdConfig adConfig, Activity activity) {
        super(adConfig, activity);
        // EventBus rejects a double registration, so a second registration is skipped, and the log
        // line along with it.
        if(EventBus.getDefault().isRegistered(this)) return;
        EventBus.getDefault().register(this);
        Log.i("dortanex-dsp", "Create new rewarded ad");
    }

    @Override
    public void fetchAd(Activity activity) {
        AdRequestInfo requestInfo = createAdRequest(activity, null);
        Request request = createRequest(activity, requestInfo);
        String template = getVideoTemplate(activity);
        // The request is already built before these checks, but a missing view or template returns
        // before it is sent.
        if(view == null) {
            // Each failure goes to both the tracker, under the random request id, and the
            // load-failed callback.
            onTrackAdLoadFailed(new ReporterPayload(randomRequestID, ""), new Exception("view == null"));
            onAdLoadFailed(new Exception("view == null"), this.requestInfo);
            return;
        }
        if(template == null) {
            onTrackAdLoadFailed(new ReporterPayload(randomRequestID, ""), new Exception("template == null"));
            onAdLoadFailed(new Exception("template == null"), this.requestInfo);
            return;
        }
        fetchAd(request, new VideoAdRequestListener(this, view, activity, template));
    }

    public AdResponse getAdResponse() {
        return videoAdResponse;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rewarded_ad;
    }

    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        if(!event.id.equals(this.uuid)) return;
        onAdClosed();
    }

    @Subscribe
    public void onCreatedEvent(CreatedEvent event) {
        if(!event.id.equals(this.uuid)) return;
        // Posted even when there is no video response; tracking then happens only when one exists.
        EventBus.getDefault().post(new RewardedReadyEvent(uuid, adConfig, videoAdResponse, view));
        if(videoAdResponse != null) {
            trackView(videoAdResponse.getViewTrackingUrl());
            onTrackAdShown(new ReporterPayload(videoAdResponse.getId(), ""));
        }
        onAdShown();
    }

    @Subscribe
    public void onTrackClickEvent(ClickEvent event) {
        if(!event.id.equals(this.uuid)) return;
        trackClick(event.response.getClickTrackingUrl());
        onTrackAdClicked(new ReporterPayload(event.response.getId(), ""));
        onAdClicked();
    }

    @Subscribe
    public void onTrackCompanionClickEvent(CompanionClickEvent event) {
        if(!event.id.equals(this.uuid)) return;
        // Companion clicks only hit their own tracking URL; the reporter and onAdClicked are not
        // called.
        trackClick(event.trackingUrl);
    }

    @Subscribe
    public void onTrackCompanionViewEvent(CompanionViewEvent event) {
        if(!event.id.equals(this.uuid)) return;
        // Companion views likewise only hit their tracking URL.
        trackView(event.trackingUrl);
    }

    @Override
    public void onUserRewarded() {
        // The listener must implement RewardedAdListener or this cast fails; the call is moved to
        // the UI thread because reportComplete runs on the WebView's script thread.
        if(listener != null)
            activity.get().runOnUiThread(() -> ((RewardedAdListener)listener).onUserRewarded());
    }

    @Override
    @JavascriptInterface
    public void reportComplete() {
        onVideoCompleted();
        onUserRewarded();
        activity.get().runOnUiThread(() -> EventBus.getDefault().post(new RewardCompleteEvent(uuid)));
    }

    @Override
    public void showAd(Activity activity) {
        if(!canShowAd()) return;
        Intent intent = new Intent(activity, RewardedAdActivity.class);
        intent.putExtra("ID", this.uuid);
        activity.startActivity(intent);
    }

    /**
     * Type code 3; InterstitialAd returns 1.
     */
    @Override
    public int getAdType() { return 3; }
}
