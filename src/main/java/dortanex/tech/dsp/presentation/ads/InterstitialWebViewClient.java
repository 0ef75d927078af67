/*
 * VideoAdRequestListener installs it on the rewarded video WebView; each navigation posts a
 * ClickEvent with the ad's uuid and the response on the default EventBus, and only then hands the
 * URL to the system.
 */
package dortanex.tech.dsp.presentation.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import dortanex.tech.dsp.presentation.activities.ClickEvent;
import dortanex.tech.dsp.unfiled.AdResponse;
import dortanex.tech.dsp.unfiled.AdWebViewClient;

/** Any navigation in the creative is a click: reported, and the link opens outside the ad. */
class InterstitialWebViewClient extends AdWebViewClient {
    private final BaseAd ad;
    private final AdResponse response;

    InterstitialWebViewClient(BaseAd ad, AdCallback callback, String requestId, AdResponse response) {
        this.ad = ad;
        this.response = response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        EventBus.getDefault().post(new ClickEvent(ad.uuid, response));
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Returning true stops the WebView from loading the URL itself, so the ad page stays in
        // place.
        return true;
    }
}
