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
        interstitialListener = Madex.interstitialListener;
        rewardedListener = Madex.rewardedListener;
    }

    @Override
    public AdapterParameters createAdapterParameters(UnfiledMediationAdapter adapter) {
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
        adapter.load(activity, createAdapterParameters(adapter), this);
    }

    @Override
    public void showAdapter(Activity activity, UnfiledMediationAdapter adapter) {
        adapter.show(activity, this);
    }

    @Override
    public void markLoaded() {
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
        AdPayload p = getAdPayload();
        RewardedListener r = rewardedListener;
        InterstitialListener i = interstitialListener;
        if (type == 3 ? r == null : i == null) return;
        switch (type == 3 ? event : event + 10) {
            case 0: r.onRewardedLoaded(p); break;
            case 1: r.onRewardedLoadFail(p, e); break;
            case 2: r.onRewardedShown(p); break;
            case 3: r.onRewardedShowFailed(p, e); break;
            case 4: r.onRewardedClosed(p); break;
            case 5: r.onUserRewarded(p); break;
            case 10: i.onInterstitialLoaded(p); break;
            case 11: i.onInterstitialLoadFail(p, e); break;
            case 12: i.onInterstitialShown(p); break;
            case 13: i.onInterstitialShowFailed(p, e); break;
            case 14: i.onInterstitialClosed(p);
        }
    }
}
