/* Stand-in for the AppLovin SDK: only the members this project calls; not the vendor's code. */
package com.applovin.mediation;

/** Ordinals match the stand-in ad's formats. */
public enum MaxAdFormat {
    /**
     * The SDK's MaxAdFormat is a class with more formats; here it is a five-value enum.
     */
    BANNER, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN
}
