/*
 * Immutable bundle of an interstitial's id, config, responses and WebViews. InterstitialAdActivity
 * attaches only views.get(0); the single view field is separate.
 */
package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebView;

import java.util.ArrayList;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdResponse;

/** The interstitial's answers and their WebViews, for the activity to show. */
public class InterstitialReadyEvent {
    public final String id;
    public final AdConfig config;
    public final ArrayList<AdResponse> responses;
    public final ArrayList<WebView> views;
    public final WebView view;

    public InterstitialReadyEvent(String id, AdConfig config, ArrayList<AdResponse> responses, ArrayList<WebView> views, WebView view) {
        this.id = id;
        this.config = config;
        this.responses = responses;
        this.views = views;
        this.view = view;
    }
}
