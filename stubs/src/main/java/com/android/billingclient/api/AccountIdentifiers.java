package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's AccountIdentifiers (billing is not rebuilt): the obfuscated account
 * and profile ids an app gave to the billing flow, read back from a purchase. Either may be null.
 */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
