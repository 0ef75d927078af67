/*
 * Shows one ad, identified by the id it reads from the "ID" extra. On create it registers on the
 * default EventBus and posts CreatedEvent. When a ready event with the same id arrives, it
 * attaches the first WebView. The close button finishes the activity. onDestroy unregisters, and
 * when the activity is really finishing it posts CloseEvent.
 */
package dortanex.tech.dsp.presentation.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dortanex.tech.dsp.R;

/** Shows the ad whose uuid came as "ID"; closing reports CloseEvent. */
public class InterstitialAdActivity extends Activity {
    protected String id;

    /**
     * Overridden by RewardedAdActivity to use its own layout.
     */
    protected int layoutId() { return R.layout.activity_interstitial_ad; }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(layoutId());
        // Null when the extra is missing.
        id = getIntent().getStringExtra("ID");
        findViewById(R.id.close_button).setOnClickListener(v -> finish());
        // Registered before CreatedEvent is posted, or the ad's ready event would miss it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new CreatedEvent(id));
    }

    @Subscribe
    public void onReady(InterstitialReadyEvent event) {
        // Events for other ads, and events with no views, are ignored.
        if (event.id.equals(id) && !event.views.isEmpty()) attach(event.views.get(0));
    }

    protected void attach(WebView view) {
        // A WebView can have only one parent, so it is detached from any earlier container first.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        ((ViewGroup) findViewById(R.id.ad_container)).addView(view);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // isFinishing is false when the activity is being recreated, so a configuration change
        // posts no close.
        if (isFinishing()) EventBus.getDefault().post(new CloseEvent(id));
        super.onDestroy();
    }
}
