package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.prinenor.service.twitter.TwitterManager;

import org.junit.Test;

import twitterstub.TwitterApiServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;

public class SocialTest extends EngineTestBase {
    @Test
    public void facebookPostsGoOutOnceLoggedIn() throws Exception {
        launch().initFacebook("YOUR_FACEBOOK_APP_ID");
        activity.postMessage("Level 3", "cleared", "pic.png", "link", "caption");
        // The picture is an empty new file, hence "0 bytes" in the logged post.
        File picture = new File(activity.getFilesDir(), "shot.png");
        picture.createNewFile();
        activity.postPicture(picture, "My score");
        // Two log entries are awaited, one for each post.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return logs("Facebook").size() == 2; }
        });
        assertTrue(logs("Facebook").contains("postPictureOnWall(" + picture.getPath() + ", 0 bytes, My score)"));
        activity.postMessage("Level 4", "cleared", "pic.png", "link", "caption");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return logs("Facebook").size() == 3; }
        });
        // The third entry is the Level 4 post: postMessage's first argument goes out as name and
        // its second as description.
        assertTrue(logs("Facebook").get(2).contains("name=Level 4, caption=caption, picture=pic.png, link=link, description=cleared"));

        // After the credentials are cleared, a pause and resume must leave a log saying the
        // activity is no longer logged in.
        activity.clearCredentials();
        controller.pause().resume();
        assertTrue(logs("Facebook").contains("Logged into Facebook : false"));
    }

    @Test
    public void tweetBeforeLoginGoesOutAfterTheBrowserLogin() throws Exception {
        // The server listens on the port of the twitter4j.restBaseURL system property, so the
        // library's REST calls reach it; it is stopped in finally.
        TwitterApiServer twitter = new TwitterApiServer(URI.create(System.getProperty("twitter4j.restBaseURL")).getPort());
        try {
            launch().initTwitter("YOUR_TWITTER_KEY", "YOUR_TWITTER_SECRET", "bulky://twitter");
            // The first browser page started is taken out of the way, so the next browserPage call
            // sees the one that follows the tweet.
            browserPage();
            activity.postTweet("Level 3 cleared");
            URL page = new URL(browserPage().getDataString());
            HttpURLConnection browser = (HttpURLConnection) page.openConnection();
            browser.setInstanceFollowRedirects(false);
            String callback = browser.getHeaderField("Location");
            assertTrue(callback.startsWith("bulky://twitter?oauth_token="));
            // The callback reaches the activity as its intent and is read on the resume that
            // follows; the tweet written before login then goes out.
            activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
            controller.pause().resume();
            waitForTweets(twitter, 1);
            activity.postTweet("Level 4 cleared");
            waitForTweets(twitter, 2);

            // A fresh manager must find the saved login and tweet without opening a browser page,
            // which the null check at the end confirms.
            TwitterManager again = new TwitterManager("YOUR_TWITTER_KEY", "YOUR_TWITTER_SECRET", "bulky://twitter");
            again.checkForSavedLogin(activity);
            again.postTweet("Level 5 cleared", activity);
            waitForTweets(twitter, 3);
            assertEquals("[Level 3 cleared, Level 4 cleared, Level 5 cleared]", twitter.statuses.toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            twitter.stop();
        }
    }

    private Intent browserPage() throws Exception {
        // A one-element array carries the started intent out of the anonymous Callable, since
        // captured locals must be final.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return (started[0] = shadowOf(activity).getNextStartedActivity()) != null; }
        });
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    private static void waitForTweets(final TwitterApiServer twitter, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return twitter.statuses.size() == count; }
        });
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s in all), idling the main looper after each
     * sleep so that work posted there runs; fails the test if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call())
                return;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail();
    }
}
