// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
}
