/*
 * Empty marker type passed to an adapter's initialize.
 */
package dortanex.tech.unfiled;

public interface AdapterInitializationParameters {
}
