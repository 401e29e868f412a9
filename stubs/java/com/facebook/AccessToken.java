package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken (facebook-core). The served SDK gets its tokens from
 * Facebook's login servers, which are not reachable from here. This stand-in holds no token by
 * itself: nobody is logged in Facebook until a test or run sets one with setCurrentAccessToken or
 * completes a pending login through LoginManager.
 */
public class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final Date expirationTime;

    public AccessToken(String token, Date expirationTime) {
        this.token = token;
        this.expirationTime = expirationTime;
    }

    /**
     * Kept only in memory; the Facebook SDK persists it.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expirationTime);
    }
}
