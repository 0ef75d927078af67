/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.utility;

public class HyprMXLog {
    /**
     * Empty; HyprMX's call turns on debug logs.
     */
    public static void enableDebugLogs(boolean enabled) {
    }
}
