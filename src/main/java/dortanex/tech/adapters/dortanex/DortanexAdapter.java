/*
 * Runs the DSP as one adapter. Each load makes a RewardedAd or an InterstitialAd and stores it
 * under the listener that asked. A later load for the same listener destroys the ad it replaces.
 * show looks up that listener's ad and shows it, or reports a show failure with code 1.
 */
package dortanex.tech.adapters.dortanex;

import android.app.Activity;

import java.util.HashMap;

import dortanex.tech.dsp.presentation.ads.BaseAd;
import dortanex.tech.dsp.presentation.ads.InterstitialAd;
import dortanex.tech.dsp.presentation.ads.RewardedAd;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterParameters;
import dortanex.tech.unfiled.UnfiledAdapterListener;
import dortanex.tech.unfiled.UnfiledMediationAdapter;
import okhttp3.HttpUrl;

/** The SDK's own DSP in the waterfall: one InterstitialAd or RewardedAd per loader. */
public class DortanexAdapter extends UnfiledMediationAdapter {
    private final HashMap<UnfiledAdapterListener, BaseAd> ads = new HashMap<>();

    @Override
    public void load(Activity activity, AdapterParameters parameters, UnfiledAdapterListener listener) {
        String url = (String) parameters.params.get("PUBLISHER_URL");
        // A PUBLISHER_URL that is missing or that HttpUrl cannot parse fails the load with code 6,
        // and nothing is stored.
        if (url == null || HttpUrl.parse(url) == null) {
            listener.onAdLoadFailed(new AdException(6, "PUBLISHER_URL is not set"));
            return;
        }
        AdConfig config = new AdConfig(url, (String) parameters.params.get("publisherID"), parameters.placementId);
        // adType 3 makes a rewarded ad; every other type makes an interstitial.
        BaseAd ad = parameters.adType == 3 ? new RewardedAd(config, activity) : new InterstitialAd(config, activity);
        BaseAd old = ads.put(listener, ad);
        // put returns the ad this listener held before, and it is destroyed here.
        if (old != null) old.destroyAd();
        // The listener is set before fetchAd, so fetch results reach it.
        ad.setListener(listener);
        ad.fetchAd(activity);
    }

    @Override
    public void show(Activity activity, UnfiledAdapterListener listener) {
        BaseAd ad = ads.get(listener);
        // Ads stay in the map after showing, so a later show for the same listener finds the same
        // ad.
        if (ad == null) listener.onAdShowFailed(new AdException(1, "No ad to show"));
        else ad.showAd(activity);
    }
}
