package com.facebook;

/**
 * Stand-in for Facebook's AccessToken (sign-in is not rebuilt): the signed-in user's id, and the
 * current token that a successful login sets and logOut clears.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final long expiresAt;

    public AccessToken(String userId, long expiresAt) {
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
