/*
 * Posts tweets with twitter4j, logging in through the browser OAuth flow when no access token is
 * held. checkForSavedLogin restores a token from private preferences, or starts login when none is
 * saved. login fetches a request token on a background thread and opens its authentication URL.
 * When the activity comes back through the callback URL, onResume trades the verifier for an
 * access token, saves it and posts any tweet that was waiting.
 */
package com.prinenor.service.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManager {
    private static final String TAG = "Twitter";
    private static final String PREFERENCES = "twitter";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_SECRET = "secret";

    private final Twitter m_twitter;
    private final String m_callbackUrl;
    /**
     * Set by login and cleared once exchanged, so onResume acts only while a login is under way.
     */
    private RequestToken m_requestToken;
    /**
     * At most one tweet waits for login; a second postTweet before login completes replaces it.
     */
    private String m_pendingTweet;

    public TwitterManager(String consumerKey, String consumerSecret, String callbackUrl) {
        m_callbackUrl = callbackUrl;
        m_twitter = new TwitterFactory().getInstance();
        m_twitter.setOAuthConsumer(consumerKey, consumerSecret);
    }

    private boolean isLoggedIn() {
        // True once the twitter4j authorization holds an access token, whether restored from
        // preferences or obtained in onResume.
        return m_twitter.getAuthorization().isEnabled();
    }

    public void checkForSavedLogin(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(PREF_TOKEN, null);
        // Only the token decides; the secret is read alongside it because onResume saves both
        // together.
        if (token != null)
            m_twitter.setOAuthAccessToken(new AccessToken(token, preferences.getString(PREF_SECRET, null)));
        else
            login(activity);
    }

    // the OAuth login goes on in the browser, which comes back to the callback url
    private void login(final Activity activity) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    m_requestToken = m_twitter.getOAuthRequestToken(m_callbackUrl);
                    // Opens the browser; its redirect to the callback URL is what onResume later
                    // looks for.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_requestToken.getAuthenticationURL())));
                } catch (TwitterException e) {
                    Log.e(TAG, "Login failed", e);
                }
            }
        }).start();
    }

    public void onResume(Activity activity) {
        Uri uri = activity.getIntent().getData();
        // Ignores any resume that is not the OAuth redirect: no login started, no data in the
        // intent, or a URI outside the callback URL.
        if (m_requestToken == null || uri == null || !uri.toString().startsWith(m_callbackUrl))
            return;
        try {
            AccessToken accessToken = m_twitter.getOAuthAccessToken(m_requestToken, uri.getQueryParameter("oauth_verifier"));
            // Cleared right after the exchange, so a later resume with the same intent does not
            // exchange again.
            m_requestToken = null;
            // commit writes synchronously, so the token is stored before the pending tweet is
            // posted.
            activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(PREF_TOKEN, accessToken.getToken())
                    .putString(PREF_SECRET, accessToken.getTokenSecret())
                    .commit();
            // Taken and cleared before posting; postTweet, now logged in, sends it once.
            String tweet = m_pendingTweet;
            m_pendingTweet = null;
            if (tweet != null)
                postTweet(tweet, activity);
        } catch (TwitterException e) {
            Log.e(TAG, "Login failed", e);
        }
    }

    public void postTweet(final String message, Activity activity) {
        if (!isLoggedIn()) {
            // Not logged in: the message waits and is posted from onResume after login succeeds.
            m_pendingTweet = message;
            login(activity);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    m_twitter.updateStatus(message);
                } catch (TwitterException e) {
                    Log.e(TAG, "Tweet failed", e);
                }
            }
        }).start();
    }
}
