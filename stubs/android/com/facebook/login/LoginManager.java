// Stand-in for the Facebook SDK's LoginManager (a sign-in service; not used here): logging out clears the
// current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        // The SDK also clears the current Profile; not here.
        AccessToken.setCurrentAccessToken(null);
    }
}
