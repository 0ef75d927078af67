/*
 * Subclasses must supply load and show; the defaults treat the network as always initialized and
 * finish initialize at once.
 */
package dortanex.tech.unfiled;

import android.app.Activity;

/** One network of the waterfall (AdapterRegistry). */
public abstract class UnfiledMediationAdapter {
    public boolean isInitialized() { return true; }

    /** Initializes the network, then runs {@code done}. */
    public void initialize(Activity activity, AdapterInitializationParameters params, Runnable done) {
        // done runs synchronously on the caller's thread.
        done.run();
    }

    /**
     * The simple class name, e.g. "DortanexAdapter" for that subclass.
     */
    public String getShortName() { return getClass().getSimpleName(); }
    public abstract void load(Activity activity, AdapterParameters params, UnfiledAdapterListener listener);
    public abstract void show(Activity activity, UnfiledAdapterListener listener);
}
