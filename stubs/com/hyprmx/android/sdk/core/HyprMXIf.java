/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
    interface HyprMXInitializationListener {
        void onInitialized(InitResult result);
    }
}
