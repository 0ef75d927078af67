/*
 * Madex's loader for one placement and one ad type, where 3 means rewarded and any other value
 * means interstitial. It passes itself to each adapter as the listener, so adapter events come
 * back through the overrides below. Each override calls the base method first and then report.
 * report sends the event to the rewarded or interstitial listener taken by the last listen call.
 * If listen has not run, or Madex had no listener for this type, the events are dropped.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.core.AdPayload;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.dsp.unfiled.RewardedAdListener;
import dortanex.tech.madex.Madex;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.AdapterParameters;
import dortanex.tech.unfiled.MediationInfo;
import dortanex.tech.unfiled.UnfiledMediationAdapter;

/** Madex's loader for one ad type (1 interstitial, 3 rewarded) and placement; reports to Madex's listener for the type as of its last load or show. */
public class MediationLoader extends BaseMediationLoader implements RewardedAdListener {
    private final int type;
    private InterstitialListener interstitialListener;
    private RewardedListener rewardedListener;

    public MediationLoader(String placementId, int type) {
        super(placementId);
        this.type = type;
    }

    /** Takes Madex's current listeners. */
    public void listen() {
        // A snapshot: later changes to Madex's listeners are not seen until listen is called
        // again.
        interstitialListener = Madex.interstitialListener;
        rewardedListener = Madex.rewardedListener;
    }

    @Override
    public AdapterParameters createAdapterParameters(UnfiledMediationAdapter adapter) {
        // The type becomes the adapter's adType, which DortanexAdapter reads as rewarded when it
        // is 3.
        return new AdapterParameters(getAdPayload().placementName, type, getAllParams());
    }

    @Override
    public String getAdFormat() { return type == 3 ? "rewarded" : "interstitial"; }

    @Override
    public String getTag() { return "dortanex-mediation"; }

    /** Adapters are initialized through AdapterRegistry when a load reaches them. */
    @Override
    public void initAdapter(UnfiledMediationAdapter adapter) { }

    @Override
    public void loadAdapter(Activity activity, UnfiledMediationAdapter adapter) {
        // Passing this makes the overrides below receive this adapter's events.
        adapter.load(activity, createAdapterParameters(adapter), this);
    }

    @Override
    public void showAdapter(Activity activity, UnfiledMediationAdapter adapter) {
        adapter.show(activity, this);
    }

    @Override
    public void markLoaded() {
        // The base handling runs first, and the app listener is told afterwards.
        super.markLoaded();
        report(0, null);
    }

    @Override
    public void handleError(AdException e) {
        super.handleError(e);
        report(1, e);
    }

    @Override
    public void onAdShown(MediationInfo info) {
        super.onAdShown(info);
        report(2, null);
    }

    @Override
    public void onAdShowFailed(AdException e) {
        super.onAdShowFailed(e);
        report(3, e);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        report(4, null);
    }

    @Override
    public void onUserRewarded() { report(5, null); }

    /** Events: 0 loaded, 1 load failed, 2 shown, 3 show failed, 4 closed, 5 rewarded. */
    private void report(int event, AdException e) {
        AdPayload payload = getAdPayload();
        // Copied to locals, so the null check and the call below use the same listener even if
        // listen runs in between.
        RewardedListener rewarded = rewardedListener;
        InterstitialListener interstitial = interstitialListener;
        // Nothing is reported when the listener for this loader's type is null.
        if (type == 3 ? rewarded == null : interstitial == null) return;
        // Interstitial events are moved up by 10. Closed (4) becomes 14, which calls
        // onInterstitialClosed. Rewarded (5) becomes 15, which has no case, so a reward reaches
        // only the rewarded listener.
        switch (type == 3 ? event : event + 10) {
            case 0: rewarded.onRewardedLoaded(payload); break;
            case 1: rewarded.onRewardedLoadFail(payload, e); break;
            case 2: rewarded.onRewardedShown(payload); break;
            case 3: rewarded.onRewardedShowFailed(payload, e); break;
            case 4: rewarded.onRewardedClosed(payload); break;
            case 5: rewarded.onUserRewarded(payload); break;
            case 10: interstitial.onInterstitialLoaded(payload); break;
            case 11: interstitial.onInterstitialLoadFail(payload, e); break;
            case 12: interstitial.onInterstitialShown(payload); break;
            case 13: interstitial.onInterstitialShowFailed(payload, e); break;
            case 14: interstitial.onInterstitialClosed(payload);
        }
    }
}
