/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED
}
