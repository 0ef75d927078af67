/*
 * Base for the Madex tests. Before each test it starts a MockWebServer and a resumed host
 * Activity, and it shuts the server down afterwards. Subclasses point the SDK at url() paths and
 * collect listener calls with recorder. They pump the main looper with await while okhttp answers,
 * then open and close the ad activity the host started.
 */
package dortanex.tech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dortanex.tech.dsp.R;
import dortanex.tech.unfiled.AdException;

/** A host activity and a local ad server: /ad fills, /204, /400, /500 answer with that code. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {
    protected final MockWebServer server = new MockWebServer();
    protected Activity host;

    @Before
    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.matches("/\\d+")) return new MockResponse().setResponseCode(Integer.parseInt(path.substring(1)));
                // /ad returns one ad whose video and tracking URLs point back at this server, so
                // tracking hits can be read with takeRequest. Any other non-numeric path gets an
                // empty 200 response.
                return new MockResponse().setBody(!path.equals("/ad") ? "" : String.format("{'id':'ad-1','markup':'<a href=x>Ad</a>',"
                        + "'videoUrl':'%s','viewTrackingUrl':'%s','clickTrackingUrl':'%s'}", url("/v.mp4"), url("/view"), url("/click")));
            }
        });
        server.start();
        // setup() takes the host through create, start and resume, so the SDK gets a live
        // activity.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws IOException { server.shutdown(); }

    protected String url(String path) { return server.url(path).toString(); }

    /** Records each call's name, with a MAX error or an AdException code. */
    protected static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // args is null for methods without parameters, and only the last argument is looked
            // at. For example, an AdException with code 4 records "onInterstitialLoadFail 4".
            Object last = args == null ? null : args[args.length - 1];
            calls.add(m.getName() + (last instanceof Enum ? " " + last : last instanceof AdException ? " " + ((AdException) last).getCode() : ""));
            // Every method returns null, so this only suits interfaces whose methods return void
            // or objects.
            return null;
        }));
    }

    /** Runs the main looper until done holds (okhttp answers on its own threads). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, and queued main-looper tasks are run between
        // checks. The test fails with "timed out" after 5 seconds.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the ad activity the host asked for, as the system would. */
    protected <A extends Activity> ActivityController<A> open(Class<A> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Takes the next intent the host started off the queue and requires it to target the
        // expected class. The same intent, extras included, then builds the activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static WebView adView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
    }

    /** The user taps close. */
    protected static void close(ActivityController<?> activity) {
        activity.get().findViewById(R.id.close_button).performClick();
        // After the click, the lifecycle runs through pause, stop and destroy.
        activity.pause().stop().destroy();
    }
}
