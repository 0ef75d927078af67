/* Stand-in for the HyprMX SDK: only the members this project calls; not the vendor's code. */
package com.hyprmx.android.sdk.core;

public class InitResult {
    private final boolean success;
    private final String message;

    public InitResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
