/*
 * A single process-wide list of adapters whose order is the waterfall order. getAdapters returns
 * the live list, so adding to it changes the order. getAdapter returns null outside 0..size-1;
 * with two adapters, getAdapter(2) is null. initAdapter has no such check and needs a valid index.
 */
package dortanex.tech.core.mediation;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.UnfiledMediationAdapter;

/** The waterfall: adapters in the order loads try them. Madex.initialize registers the DSP. */
public class AdapterRegistry {
    private static final AdapterRegistry instance = new AdapterRegistry();
    private final List<UnfiledMediationAdapter> adapters = new ArrayList<>();
    public static AdapterRegistry getInstance() { return instance; }
    public List<UnfiledMediationAdapter> getAdapters() { return adapters; }

    /** The adapter at {@code index}, or null past the end. */
    public UnfiledMediationAdapter getAdapter(int index) {
        return index >= 0 && index < adapters.size() ? adapters.get(index) : null;
    }

    public void initAdapter(Activity activity, AdapterInitializationParameters params, int index, AdapterInitListener listener) {
        adapters.get(index).initialize(activity, params, listener);
    }
}
