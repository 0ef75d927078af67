/* Stand-in for the StartApp SDK: only the members this project calls; not the vendor's code. */
package com.startapp.sdk.ads.interstitials;

public class OverlayActivity {
}
