/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.core;

import android.content.Context;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;
import standin.StandInAd;

/** Consent and age answers are accepted; the stand-in ads do not depend on them. */
public class HyprMX {
    private static volatile HyprMXState state = HyprMXState.NOT_INITIALIZED;

    public static void setMediationProvider(String mediator, String sdkVersion, String adapterVersion) {
    }

    /** Completes on the main thread; a session token exists from then on. */
    public static void initialize(Context context, String distributorId, HyprMXIf.HyprMXInitializationListener listener) {
        StandInAd.post(() -> {
            state = HyprMXState.INITIALIZATION_COMPLETE;
            // Always reports success; the real HyprMX can report a failed start.
            listener.onInitialized(new InitResult(true, null));
        });
    }

    public static void setConsentStatus(ConsentStatus status) {
    }

    public static void setAgeRestrictedUser(boolean ageRestricted) {
    }

    public static HyprMXState getInitializationState() {
        return state;
    }

    public static Placement getPlacement(String name) {
        return new Placement(name);
    }

    /** Null before initialization. */
    public static String sessionToken() {
        return state == HyprMXState.INITIALIZATION_COMPLETE ? "hyprmx-session" : null;
    }
}
