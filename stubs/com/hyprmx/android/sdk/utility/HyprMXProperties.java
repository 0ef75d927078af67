/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.utility;

public class HyprMXProperties {
    public static final String version = "6.4.2";
}
