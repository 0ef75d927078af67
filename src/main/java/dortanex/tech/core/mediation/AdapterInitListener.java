/*
 * A Runnable that calls the loader's loadAdapter with the stored activity and adapter. It is given
 * to AdapterRegistry.initAdapter, so the load goes on once init completes.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import dortanex.tech.unfiled.UnfiledMediationAdapter;

/** Continues a load once its adapter is initialized. */
class AdapterInitListener implements Runnable {
    private final BaseMediationLoader loader;
    private final Activity activity;
    private final UnfiledMediationAdapter adapter;

    AdapterInitListener(BaseMediationLoader loader, Activity activity, UnfiledMediationAdapter adapter) {
        this.loader = loader;
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() { loader.loadAdapter(activity, adapter); }
}
