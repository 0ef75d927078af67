/*
 * Receives the initialize result: success, or an AdException.
 */
package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

/** Result of Madex.initialize. */
public interface InitializationListener {
    void onInitializeSuccess();
    void onInitializeFailed(AdException e);
}
