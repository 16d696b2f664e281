package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's AccountIdentifiers (billing is not rebuilt): the profile id the billing
 * flow was given.
 */
public class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
