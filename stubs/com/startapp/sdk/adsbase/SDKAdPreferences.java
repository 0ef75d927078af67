/* Stand-in for the StartApp SDK: only the members this project calls; not the vendor's code. */
package com.startapp.sdk.adsbase;

/** Targeting is accepted; the stand-in ads do not depend on it. */
public class SDKAdPreferences {
    public enum Gender {
        MALE, FEMALE
    }

    public SDKAdPreferences setAge(int age) {
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        return this;
    }
}
