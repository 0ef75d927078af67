/*
 * Drives MadexMediationAdapter the way an AppLovin MAX host would. It covers init from server and
 * custom parameters, and interstitial and rewarded load and show on the mock server. It also
 * covers the errors for a missing activity, app id or placement, and the mapping of AdException
 * codes to MAX errors. Init statuses and listener calls share one list, so their combined order is
 * checked.
 */
package dortanex.tech.madex.networks.applovin;

import static com.applovin.mediation.adapter.MaxAdapterError.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.*;
import com.applovin.mediation.adapter.listeners.*;
import com.applovin.mediation.adapter.parameters.*;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import dortanex.tech.AdServerTest;
import dortanex.tech.dsp.presentation.activities.*;
import dortanex.tech.dsp.presentation.ads.BaseAd;
import dortanex.tech.unfiled.AdException;

public class MadexMediationAdapterTest extends AdServerTest {
    private final MadexMediationAdapter adapter = new MadexMediationAdapter(null);
    private final List<String> calls = new ArrayList<>();
    /**
     * Records only the status name, such as "INITIALIZED_SUCCESS".
     */
    private final MaxAdapter.OnCompletionListener onInit = (status, message) -> calls.add(status.name());
    private final MaxInterstitialAdapterListener interstitial = recorder(MaxInterstitialAdapterListener.class, calls);
    private final MaxRewardedAdapterListener rewarded = recorder(MaxRewardedAdapterListener.class, calls);

    /** As the MAX host passes them: placement, server parameters (app_id), custom parameters. */
    private static MaxAdapterResponseParameters params(String placement, String appId, Bundle custom) {
        Bundle server = new Bundle();
        server.putString("app_id", appId);
        // One proxy implements both parameter interfaces, so the same helper serves init and ad
        // calls. getServerParameters gives the app_id bundle, getCustomParameters gives the passed
        // bundle, the placement getter gives the passed id, and every other method gives null.
        return (MaxAdapterResponseParameters) Proxy.newProxyInstance(MaxAdapter.class.getClassLoader(),
                new Class<?>[]{MaxAdapterResponseParameters.class, MaxAdapterInitializationParameters.class},
                (p, m, args) -> m.getName().equals("getServerParameters") ? server
                        : m.getName().equals("getCustomParameters") ? custom
                        : m.getName().equals("getThirdPartyAdPlacementId") ? placement : null);
    }

    private void initialize(String appId, Bundle custom) {
        adapter.initialize((MaxAdapterInitializationParameters) params(null, appId, custom), host, onInit);
    }

    @Test
    public void maxHostLoadsAndShowsBothFormats() throws Exception {
        Bundle custom = new Bundle();
        custom.putString("PUBLISHER_URL", url("/ad"));
        initialize("max-app", custom);
        MaxAdapterResponseParameters p = params("max-int", "max-app", custom);
        List<String> other = new ArrayList<>();
        adapter.loadInterstitialAd(p, host, interstitial);
        // A second placement loads at the same time with its own listener, which must get only its
        // own loaded callback.
        adapter.loadInterstitialAd(params("max-int-2", "max-app", custom), host, recorder(MaxInterstitialAdapterListener.class, other));
        await(() -> calls.contains("onInterstitialAdLoaded") && !other.isEmpty());
        assertEquals(List.of("onInterstitialAdLoaded"), other);
        adapter.showInterstitialAd(p, host, interstitial);
        close(open(InterstitialAdActivity.class));

        p = params("max-rew", "max-app", custom);
        adapter.loadRewardedAd(p, host, rewarded);
        await(() -> calls.contains("onRewardedAdLoaded"));
        adapter.showRewardedAd(p, host, rewarded);
        ActivityController<RewardedAdActivity> activity = open(RewardedAdActivity.class);
        ((BaseAd) shadowOf(adView(activity.get())).getJavascriptInterface("DortanexBridge")).reportComplete();
        close(activity);
        assertEquals(List.of("INITIALIZED_SUCCESS", "onInterstitialAdLoaded", "onInterstitialAdDisplayed",
                "onInterstitialAdHidden", "onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded",
                "onRewardedAdHidden"), calls);
    }

    @Test
    public void missingAppIdActivityOrPlacementFail() {
        // A null app id fails init; a non-null one then succeeds.
        initialize(null, new Bundle());
        initialize("max-errors", new Bundle());
        for (String placement : new String[]{"x", null}) {
            MaxAdapterResponseParameters p = params(placement, null, null);
            // In the first round, placement x has no activity, giving MISSING_ACTIVITY four times.
            // In the second round, the host activity is present but there is no placement, giving
            // INVALID_CONFIGURATION.
            Activity activity = placement == null ? host : null;
            adapter.loadInterstitialAd(p, activity, interstitial);
            adapter.showInterstitialAd(p, activity, interstitial);
            adapter.loadRewardedAd(p, activity, rewarded);
            adapter.showRewardedAd(p, activity, rewarded);
        }
        // Built in call order: two init statuses, then four failures per round.
        List<String> expected = new ArrayList<>(List.of("INITIALIZED_FAILURE", "INITIALIZED_SUCCESS"));
        for (String error : new String[]{" MISSING_ACTIVITY", " INVALID_CONFIGURATION"}) {
            for (String call : new String[]{"onInterstitialAdLoadFailed", "onInterstitialAdDisplayFailed",
                    "onRewardedAdLoadFailed", "onRewardedAdDisplayFailed"}) expected.add(call + error);
        }
        assertEquals(expected, calls);
    }

    @Test
    public void toMaxErrorMapsTheCodes() {
        MaxAdapterError[] expected = {INTERNAL_ERROR, SERVER_ERROR, TIMEOUT, NO_FILL, INTERNAL_ERROR,
                INVALID_CONFIGURATION, INVALID_CONFIGURATION, BAD_REQUEST};
        // Codes 1 to 8 map by position: 1 INTERNAL_ERROR, 2 SERVER_ERROR, 3 TIMEOUT, 4 NO_FILL, 5
        // INTERNAL_ERROR, 6 and 7 INVALID_CONFIGURATION, 8 BAD_REQUEST.
        for (int code = 1; code <= expected.length; code++) {
            assertEquals(expected[code - 1], MadexMediationAdapter.toMaxError(new AdException(code, "")));
        }
    }
}
