/*
 * Applies the WebView settings ad pages rely on; installWebView calls it on every install, before
 * a client is set or content is loaded.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebSettings;
import android.webkit.WebView;

class WebViewHelper {
    static final class WebViewInstaller {
        /** JavaScript and storage on; video plays without a tap; http media under the https base URL. */
        static void install(WebView view) {
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
