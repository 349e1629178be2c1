// Sign-in stand-in for the Facebook SDK's session: there is no Facebook service here, so a
// login is granted at once and a session lasts until logout.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
    public final String appId;
    private boolean sessionValid;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return sessionValid;
    }

    void authorize(String[] permissions) {
        sessionValid = true;
        SessionEvents.onLoginSuccess();
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
        return sessionValid;
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        sessionValid = false;
        return "true";
    }
}
