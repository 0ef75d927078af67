/* Stand-in for the Ogury SDK: only the members this project calls; not the vendor's code. */
package com.ogury.ad.interstitial.ui;

public class InterstitialActivity {
}
