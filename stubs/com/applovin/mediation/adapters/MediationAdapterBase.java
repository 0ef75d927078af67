// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    /** The reward granted to the user; nothing of it is read here. */
    public static final class Reward {
    }

    /**
     * Drops the SDK; AppLovin's base keeps it.
     */
    protected MediationAdapterBase(AppLovinSdk sdk) { }

    protected Reward getReward() { return new Reward(); }
}
