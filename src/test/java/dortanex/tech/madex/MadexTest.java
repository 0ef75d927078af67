/*
 * Tests the static Madex SDK against the mock ad server. It covers initialization, interstitial
 * and rewarded load, show, tracking and close, the failure codes for empty or bad answers, a load
 * before initialization, and a show that fails in a mediation adapter. Madex keeps its state in
 * static fields, so each test sets the publisher URL and listeners again. The calls list records
 * every ad callback in order.
 */
package dortanex.tech.madex;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dortanex.tech.AdServerTest;
import dortanex.tech.core.*;
import dortanex.tech.core.mediation.AdapterRegistry;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.*;
import dortanex.tech.dsp.presentation.ads.BaseAd;
import dortanex.tech.unfiled.*;

public class MadexTest extends AdServerTest {
    private final List<String> calls = new ArrayList<>();

    private void init(String publisherUrl) {
        // PUBLISHER_URL decides where ad requests go, and the tests point it at a path on the mock
        // server.
        Madex.setCustomParams("PUBLISHER_URL", publisherUrl);
        // Init callbacks go to a throwaway list, so calls only holds ad callbacks.
        Madex.initialize("pub-1", recorder(InitializationListener.class, new ArrayList<>()));
    }

    @Test
    public void initializeNeedsAPublisherId() {
        InitializationListener listener = recorder(InitializationListener.class, calls);
        // An empty publisher id fails with code 7; the second call, with a real id, succeeds on
        // the same listener.
        Madex.initialize("", listener);
        Madex.initialize("pub-1", listener);
        assertEquals(List.of("onInitializeFailed 7", "onInitializeSuccess"), calls);
    }

    @Test
    public void interstitialLoadsShowsTracksAndCloses() throws Exception {
        init(url("/ad"));
        Madex.setInterstitialListener(recorder(InterstitialListener.class, calls));
        Madex.loadAd(host, 1, "int-1");
        await(() -> calls.contains("onInterstitialLoaded"));
        // The ad request is the first to reach the server: a POST whose JSON body carries the
        // placement id.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("\"placementId\":\"int-1\""));

        Madex.showAd(host, 1, "int-1");
        ActivityController<InterstitialAdActivity> activity = open(InterstitialAdActivity.class);
        // Rotates to landscape mid-show. The view must still hold the markup and send the view
        // tracking hit afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        activity.configurationChange();
        WebView view = adView(activity.get());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<a href=x>"));
        assertEquals("/view", server.takeRequest(5, SECONDS).getPath());
        // A link tap inside the ad sends the click tracking hit but adds no listener callback.
        view.getWebViewClient().shouldOverrideUrlLoading(view, "https://x.example/");
        assertEquals("/click", server.takeRequest(5, SECONDS).getPath());
        close(activity);
        assertEquals(List.of("onInterstitialLoaded", "onInterstitialShown", "onInterstitialClosed"), calls);
    }

    @Test
    public void answersWithoutAnAdFailWithTheirCodes() throws Exception {
        Madex.setInterstitialListener(recorder(InterstitialListener.class, calls));
        // Each URL gets a fresh init and doubles as the placement id. The expected codes are: 204
        // gives 4, 400 gives 8, 500 gives 2, and a malformed URL gives 6.
        for (String publisherUrl : new String[]{url("/204"), url("/400"), url("/500"), "not a url"}) {
            init(publisherUrl);
            int before = calls.size();
            Madex.loadAd(host, 1, publisherUrl);
            await(() -> calls.size() > before);
        }
        assertEquals(List.of("onInterstitialLoadFail 4", "onInterstitialLoadFail 8", "onInterstitialLoadFail 2",
                "onInterstitialLoadFail 6"), calls);
    }

    @Test
    public void loadBeforeInitializeFailsWithoutARequest() throws Exception {
        Field publisherId = Madex.class.getDeclaredField("publisherId");
        publisherId.setAccessible(true);
        publisherId.set(null, null); // the SDK's state is static: as in a new process
        Madex.setCustomParams("PUBLISHER_URL", url("/ad"));
        Madex.setInterstitialListener(recorder(InterstitialListener.class, calls));
        // With no publisher id, the load fails at once with code 1, before any request is sent.
        Madex.loadAd(host, 1, "int-early");
        assertEquals(List.of("onInterstitialLoadFail 1"), calls);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aShowThatFailsIsReportedAndFreesTheLoader() {
        init(url("/ad"));
        List<UnfiledMediationAdapter> waterfall = AdapterRegistry.getInstance().getAdapters();
        // AdapterRegistry's list is shared by all tests. This adapter, placed first, loads at once
        // and fails its show with code 3.
        waterfall.add(0, new UnfiledMediationAdapter() {
            public void load(Activity a, AdapterParameters p, UnfiledAdapterListener l) { l.onAdLoaded(new MediationInfo("other")); }
            public void show(Activity a, UnfiledAdapterListener l) { l.onAdShowFailed(new AdException(3, "no view")); }
        });
        try {
            Madex.setInterstitialListener(recorder(InterstitialListener.class, calls));
            Madex.loadAd(host, 1, "int-fails");
            Madex.showAd(host, 1, "int-fails");
            // After the failed show, the placement can be loaded again. Everything here runs
            // synchronously, so no await is used.
            assertTrue(Madex.canLoadAd(1, "int-fails"));
            assertEquals(List.of("onInterstitialLoaded", "onInterstitialShowFailed 3"), calls);
        } finally {
            // Removing the adapter in finally keeps later tests from seeing it.
            waterfall.remove(0);
        }
    }

    @Test
    public void rewardedPaysWhenTheVideoReportsCompletion() throws Exception {
        init(url("/ad"));
        Madex.setRewardedListener(recorder(RewardedListener.class, calls));
        Madex.loadAd(host, 3, "rew-1");
        await(() -> calls.contains("onRewardedLoaded"));
        Madex.showAd(host, 3, "rew-1");
        ActivityController<RewardedAdActivity> activity = open(RewardedAdActivity.class);
        WebView view = adView(activity.get());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains(url("/v.mp4")));
        // This call consumes the ad POST, so the next request taken is the view hit.
        server.takeRequest();
        assertEquals("/view", server.takeRequest(5, SECONDS).getPath());
        view.getWebViewClient().shouldOverrideUrlLoading(view, "https://x.example/");
        assertEquals("/click", server.takeRequest(5, SECONDS).getPath());
        assertEquals("dortanexPlay()", shadowOf(view).getLastEvaluatedJavascript());
        View closeButton = activity.get().findViewById(R.id.close_button);
        // The close button stays hidden until the video reports completion.
        assertEquals(View.GONE, closeButton.getVisibility());

        ((BaseAd) shadowOf(view).getJavascriptInterface("DortanexBridge")).reportComplete();
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        close(activity);
        assertEquals(List.of("onRewardedLoaded", "onRewardedShown", "onUserRewarded", "onRewardedClosed"), calls);
    }
}
