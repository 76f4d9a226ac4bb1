package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service): the token of the Facebook
 * account the device holds. A run or test sets it with setCurrentAccessToken, as the SDK allows.
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " applicationId:" + applicationId + " userId:" + userId + "}";
    }
}
