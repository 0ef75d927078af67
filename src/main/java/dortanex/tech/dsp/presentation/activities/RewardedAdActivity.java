/*
 * A subclass with its own layout that also handles RewardedReadyEvent. Its close button becomes
 * visible only after the matching RewardCompleteEvent arrives.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import dortanex.tech.dsp.R;

/** Plays the rewarded video; the close button appears once the reward is earned. */
public class RewardedAdActivity extends InterstitialAdActivity {
    @Override
    protected int layoutId() { return R.layout.activity_rewarded_ad; }

    @Subscribe
    public void onReady(RewardedReadyEvent event) {
        // Skips events for other ads and events that have no view.
        if (!event.id.equals(id) || event.view == null) return;
        attach(event.view);
        // The play script runs only after the view is attached.
        event.view.evaluateJavascript("dortanexPlay()", null);
    }

    @Subscribe
    public void onRewardComplete(RewardCompleteEvent event) {
        if (event.id.equals(id)) findViewById(R.id.close_button).setVisibility(View.VISIBLE);
    }
}
