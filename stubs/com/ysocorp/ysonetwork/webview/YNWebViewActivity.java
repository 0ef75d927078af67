/* Stand-in for the YsoNetwork SDK: only the members this project calls; not the vendor's code. */
package com.ysocorp.ysonetwork.webview;

public class YNWebViewActivity {
}
