// Stand-in for the AppLovin MAX adapter API: only what this project calls.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    /**
     * The SDK's InitializationStatus also has values such as NOT_INITIALIZED and INITIALIZING;
     * this stub keeps only success and failure.
     */
    enum InitializationStatus { INITIALIZED_SUCCESS, INITIALIZED_FAILURE }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    String getSdkVersion();
    String getAdapterVersion();
    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener);
    void onDestroy();
}
