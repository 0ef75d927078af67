/* Stand-in for the StartApp SDK: only the members this project calls; not the vendor's code. */
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }
}
