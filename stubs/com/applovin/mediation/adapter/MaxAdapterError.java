// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter;

/**
 * In the SDK this is a class of constants carrying codes and messages.
 */
public enum MaxAdapterError {
    MISSING_ACTIVITY, AD_NOT_READY, NOT_INITIALIZED, INVALID_CONFIGURATION, INTERNAL_ERROR,
    SERVER_ERROR, TIMEOUT, NO_FILL, BAD_REQUEST
}
