/*
 * Holds the options passed to LeyoGoogleCMP.gatherConsent, built with a fluent Builder: whether to
 * run in test mode, and which hashed device ids count as test devices.
 */
package com.vellalia.sdk.abroad.cmp;

public class LeyoConsentParam {
    public String[] testDeviceHashedId;
    public boolean isTestDevice;


    private LeyoConsentParam(Builder builder) {
        testDeviceHashedId = builder.hashedId;
        isTestDevice = builder.isTestDevice;
    }

    public static class Builder {

        private boolean isTestDevice = false;
        private String[] hashedId = {""};

        public LeyoConsentParam.Builder addTestDeviceHashedId(String... deviceId) {
            // Replaces the whole id array rather than appending, so only the last call's ids are
            // kept. Calling it with no arguments leaves an empty array.
            hashedId = deviceId;
            return this;
        }

        public LeyoConsentParam build() {
            return new LeyoConsentParam(this);
        }

        public LeyoConsentParam.Builder isTestDevice(boolean isTestDevice) {
            this.isTestDevice = isTestDevice;
            return this;
        }
    }
}
