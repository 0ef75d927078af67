/*
 * When run, calls the loader's markLoaded, which in MediationLoader also reports the load to the
 * app.
 */
package dortanex.tech.core.mediation;

/** Marks an IronSource load as loaded once its analytic request completes. */
class IronSourceRequest implements Runnable {
    private final BaseMediationLoader loader;

    IronSourceRequest(BaseMediationLoader loader) { this.loader = loader; }

    @Override
    public void run() { loader.markLoaded(); }
}
