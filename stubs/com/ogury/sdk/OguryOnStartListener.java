/* Stand-in for the Ogury SDK: only the members this project calls; not the vendor's code. */
package com.ogury.sdk;

import com.ogury.core.OguryError;

public interface OguryOnStartListener {
    void onStarted();

    void onFailed(OguryError error);
}
