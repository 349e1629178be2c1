// Stand-in for the Facebook SDK's session events: who is told when a login succeeds or fails.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
    public interface AuthListener {
        void onAuthSucceed();
        void onAuthFail(String error);
    }

    private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

    public static synchronized void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static synchronized void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : listeners())
            listener.onAuthSucceed();
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : listeners())
            listener.onAuthFail(error);
    }

    private static synchronized List<AuthListener> listeners() {
        return new ArrayList<AuthListener>(authListeners);
    }
}
