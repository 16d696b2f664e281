package com.google.android.ump;

/**
 * Stand-in for Google UMP's request parameters (see UserMessagingPlatform).
 */
public class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;
    /**
     * UMP exposes this through isTagForUnderAgeOfConsent(), but this stub has no getter and its
     * ConsentInformation never reads it.
     */
    final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings, boolean tagForUnderAgeOfConsent) {
        this.debugSettings = debugSettings;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        private boolean tagForUnderAgeOfConsent;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings, tagForUnderAgeOfConsent);
        }
    }
}
