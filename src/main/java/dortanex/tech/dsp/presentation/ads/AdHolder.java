/*
 * Immutable pair of one parsed answer and the WebView built for it.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.AdResponse;

/** One answer of the interstitial's drum and the WebView showing it. */
class AdHolder {
    final AdResponse response;
    final WebView view;

    AdHolder(AdResponse response, WebView view) {
        this.response = response;
        this.view = view;
    }
}
