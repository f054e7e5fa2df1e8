// Stand-in for the Facebook SDK's AccessToken (a sign-in service; not used here): holds the current token,
// which is null until one is set.
package com.facebook;

public final class AccessToken {
    /**
     * Memory only here; the SDK also restores a token saved by earlier sessions.
     */
    private static AccessToken currentAccessToken;

    private final String applicationId;
    private final String userId;

    public AccessToken(String applicationId, String userId) {
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "{AccessToken applicationId:" + applicationId + " userId:" + userId + "}";
    }
}
