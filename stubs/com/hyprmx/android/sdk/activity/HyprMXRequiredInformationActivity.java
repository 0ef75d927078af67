/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.activity;

public class HyprMXRequiredInformationActivity {
}
