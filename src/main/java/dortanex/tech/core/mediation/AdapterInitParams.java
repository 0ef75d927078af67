/*
 * Carries the loader's adapter parameter map as init parameters. The map is read once, when the
 * object is built, through BaseMediationLoader.getAdapterParams.
 */
package dortanex.tech.core.mediation;

import java.util.HashMap;

import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.UnfiledMediationAdapter;

/** Initializes an adapter with its loader's adapter params. */
class AdapterInitParams implements AdapterInitializationParameters {
    public final HashMap<String, String> adapterParams;

    AdapterInitParams(BaseMediationLoader loader, UnfiledMediationAdapter adapter) {
        adapterParams = BaseMediationLoader.getAdapterParams(loader);
    }
}
