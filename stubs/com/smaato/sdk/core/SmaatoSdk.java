/* Stand-in for the Smaato SDK: only the members this project calls; not the vendor's code. */
package com.smaato.sdk.core;

public class SmaatoSdk {
    public static String getVersion() {
        return "22.7.0";
    }
}
