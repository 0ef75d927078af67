/*
 * Immutable value naming a network; BaseAd passes one shared instance with its reports.
 */
package dortanex.tech.unfiled;

/** The network that served an ad; its name is never null. */
public class MediationInfo {
    private final String networkName;

    public MediationInfo(String networkName) { this.networkName = networkName; }

    public String getNetworkName() { return networkName; }
}
