/* Stand-in for the Ogury SDK: only the members this project calls; not the vendor's code. */
package com.ogury.core.internal;

public class IntegrationLogger {
    public static void setLevel(int level) {
    }
}
