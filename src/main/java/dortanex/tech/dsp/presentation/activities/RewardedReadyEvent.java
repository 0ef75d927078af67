/*
 * Immutable bundle of a rewarded ad's id, config, single response and video WebView.
 * RewardedAdActivity attaches the view and starts it.
 */
package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdResponse;

/** The rewarded answer and its video WebView, for the activity to show. */
public class RewardedReadyEvent {
    public final String id;
    public final AdConfig config;
    public final AdResponse response;
    public final WebView view;

    public RewardedReadyEvent(String id, AdConfig config, AdResponse response, WebView view) {
        this.id = id;
        this.config = config;
        this.response = response;
        this.view = view;
    }
}
