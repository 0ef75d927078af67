/*
 * Common base type for the ad WebView clients; it adds nothing.
 */
package dortanex.tech.dsp.unfiled;

import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {
}
