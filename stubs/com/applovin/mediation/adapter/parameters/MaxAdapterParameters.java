// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterParameters {
    /** Null when the user's consent is unknown. */
    Boolean hasUserConsent();
    Bundle getServerParameters();
    Bundle getCustomParameters();
}
