/*
 * State is static and process-wide. initialize records the publisher id in the shared params and
 * makes sure the adapter registry is not empty. loadAd finds or creates one MediationLoader per ad
 * type and placement, hands it a copy of the params and loads; showAd reuses that loader. Call
 * initialize before loadAd, or the load fails with code 1, and loadAd before showAd, or the show
 * is skipped.
 */
package dortanex.tech.madex;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import dortanex.tech.adapters.dortanex.DortanexAdapter;
import dortanex.tech.core.InitializationListener;
import dortanex.tech.core.InterstitialListener;
import dortanex.tech.core.RewardedListener;
import dortanex.tech.core.mediation.AdapterRegistry;
import dortanex.tech.core.mediation.MediationLoader;
import dortanex.tech.unfiled.AdException;
import dortanex.tech.unfiled.UnfiledMediationAdapter;

/**
 * The SDK's entry point; ads by type (1 interstitial, 3 rewarded) and placement. Custom params go
 * with every load: PUBLISHER_URL is the ad server; the publisher id is kept as "publisherID".
 */
public final class Madex {
    /** A placement's loader takes them at each load and show of it, and reports there. */
    public static InterstitialListener interstitialListener;
    public static RewardedListener rewardedListener;
    /**
     * Shared by every placement; initialize's "publisherID" entry replaces a custom one with that
     * key, and a later setCustomParams can replace it again.
     */
    private static final HashMap<String, String> params = new HashMap<>();
    /**
     * Keyed "adType:placementId", e.g. type 3 for "main" is "3:main"; the same placement under
     * type 1 has its own loader.
     */
    private static final HashMap<String, MediationLoader> loaders = new HashMap<>();
    private static String publisherId;
    private static boolean debug, userConsent;

    public static String getSdkVersion() { return "1.6.0"; }
    public static void setCustomParams(String key, String value) { params.put(key, value); }
    public static void enableDebug(boolean enabled) { debug = enabled; }
    public static void setUserConsent(boolean consent) { userConsent = consent; }

    /** Registers the DSP in the waterfall; an empty id fails with code 7. */
    public static void initialize(String publisherId, InitializationListener listener) {
        // On failure nothing is stored, so an id from an earlier successful call stays in force.
        if (publisherId == null || publisherId.isEmpty()) {
            listener.onInitializeFailed(new AdException(7, "Invalid publisher id"));
            return;
        }
        // A second successful call replaces the id, so isInitialized(String) then matches only the
        // newer one; that method needs a non-null argument.
        Madex.publisherId = publisherId;
        params.put("publisherID", publisherId);
        List<UnfiledMediationAdapter> adapters = AdapterRegistry.getInstance().getAdapters();
        // Only an empty list gets the DSP adapter; a list that already holds networks is left as
        // it is.
        if (adapters.isEmpty()) adapters.add(new DortanexAdapter());
        // Reported synchronously on the calling thread.
        listener.onInitializeSuccess();
    }

    /**
     * Stays true once any initialize has succeeded, since nothing here resets publisherId.
     */
    public static boolean isInitialized() { return publisherId != null; }

    /** Whether the SDK is initialized for this publisher id. */
    public static boolean isInitialized(String publisherId) { return publisherId.equals(Madex.publisherId); }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedListener(RewardedListener listener) { rewardedListener = listener; }

    public static boolean isAdLoaded(int adType, String placementId) {
        MediationLoader loader = loader(adType, placementId);
        return loader != null && loader.isLoaded();
    }

    /** False while a load or show of this placement is under way. */
    public static boolean canLoadAd(int adType, String placementId) {
        MediationLoader loader = loader(adType, placementId);
        // An unknown placement can load, since loadAd would create its loader.
        return loader == null || loader.canLoad();
    }

    public static void loadAd(Activity activity, int adType, String placementId) {
        MediationLoader loader = loader(adType, placementId);
        // The loader is registered before the initialization check, so even a failed load leaves
        // one that showAd and isAdLoaded will find.
        if (loader == null) loaders.put(adType + ":" + placementId, loader = new MediationLoader(placementId, adType));
        loader.listen();
        // Before initialize the waterfall is empty: no request, the load fails.
        if (!isInitialized()) {
            loader.handleError(new AdException(1, "Madex is not initialized"));
            return;
        }
        // A copy, so params changed later only reach the next load.
        loader.setConfigParams(new HashMap<>(params));
        loader.load(activity);
    }

    /** Shows a loaded ad; does nothing for a placement never loaded. */
    public static void showAd(Activity activity, int adType, String placementId) {
        MediationLoader loader = loader(adType, placementId);
        if (loader == null) return;
        loader.listen();
        loader.show(activity);
    }

    private static MediationLoader loader(int adType, String placementId) {
        return loaders.get(adType + ":" + placementId);
    }
}
