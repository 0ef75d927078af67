/*
 * Class.getName gives the binary name, so a nested class's name includes a '$'.
 */
package dortanex.tech.unfiled.utils;

public final class SdkUtils {
    /** The class's full name, e.g. "dortanex.tech.adapters.dortanex.DortanexAdapter". */
    public static String getFormattedClassName(Class<?> type) { return type.getName(); }
}
