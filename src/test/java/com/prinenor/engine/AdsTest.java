/*
 * Robolectric tests of the activity's ad, offer-wall and analytics code. The AdColony,
 * TapjoyConnect and MetapsFactory classes expose static fields that the tests set to choose
 * outcomes, and the libraries' calls show up as log lines per tag. Each test launches the activity
 * through EngineTestBase, drives it, then checks the engine calls or those log lines.
 */
package com.prinenor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.jirbo.adcolony.AdColony;
import com.tapjoy.TapjoyConnect;

import net.metaps.sdk.MetapsFactory;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends EngineTestBase {
    @Test
    public void bannerIsAddedOnceAtTheBottomLeftThenShownOrHidden() {
        launch().showBannerAds(true);
        // Idles the main looper, so work the activity posted to the UI thread has run before the
        // layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The child count is checked again after a hide and a show, to prove the banner layout is
        // added only once.
        assertEquals(2, activity.m_mainLayout.getChildCount());
        int[] rules = ((RelativeLayout.LayoutParams) activity.adWhirlLayout.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Hiding sets GONE rather than removing the view.
        activity.showBannerAds(false);
        assertEquals(View.GONE, activity.adWhirlLayout.getVisibility());
        activity.showBannerAds(true);
        assertEquals(View.VISIBLE, activity.adWhirlLayout.getVisibility());
        assertEquals(2, activity.m_mainLayout.getChildCount());
    }

    @Test
    public void videoAdTellsTheEngineAndRedeemsOnlyASuccessfulReward() {
        AdColony.videoReady = false;
        // isAdVideoReady follows AdColony.videoReady.
        assertFalse(launch().isAdVideoReady());
        AdColony.videoReady = true;
        assertTrue(activity.isAdVideoReady());
        // An unsuccessful reward of 25 and a successful reward of 0 must both redeem nothing.
        AdColony.rewardSuccess = false;
        AdColony.rewardAmount = 25;
        activity.showAdVideo();
        AdColony.rewardSuccess = true;
        AdColony.rewardAmount = 0;
        activity.showAdVideo();
        // subList(3, 7) skips the three lifecycle calls that launch makes: onCreate, onStart and
        // onResume.
        assertEquals(Arrays.asList("onVideoAdWillStart()", "onVideoAdWillFinish()", "onVideoAdWillStart()", "onVideoAdWillFinish()"),
                engineCalls().subList(3, 7));
        assertFalse(engineCalls().toString().contains("onCurrencyRedeemed"));
        // A success with a nonzero amount is the one case here that redeems.
        AdColony.rewardAmount = 25;
        activity.showAdVideo();
        assertTrue(engineCalls().contains("onCurrencyRedeemed(25)"));
    }

    @Test
    public void tapjoyPointsAreRedeemedOnceOnResume() {
        launch();
        TapjoyConnect.getTapjoyConnectInstance().tapPoints = 40;
        // Two pause and resume cycles: the first redeems the 40 points and sets them to 0, so the
        // second has nothing to redeem.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, Collections.frequency(engineCalls(), "onCurrencyRedeemed(40)"));
        assertEquals(0, TapjoyConnect.getTapjoyConnectInstance().tapPoints);
        activity.TapJoyShowOffers();
        shadowOf(Looper.getMainLooper()).idle();
        // With the default locale, the offer wall goes through Tapjoy, which logs under its own
        // tag.
        assertEquals(Collections.singletonList("showOffers()"), logs("Tapjoy"));
    }

    @Test
    @Config(qualifiers = "ja")
    public void metapsReplacesTapjoyInJapanese() {
        // The ja qualifier selects Metaps instead of Tapjoy for the offer wall.
        launch().TapJoyShowOffers();
        shadowOf(Looper.getMainLooper()).idle();
        // The offer wall opens as an activity with the Metaps action, and Tapjoy logs nothing.
        assertEquals(MetapsFactory.ACTION_OFFER_WALL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(logs("Tapjoy").isEmpty());
        MetapsFactory.pendingReward = 30;
        // A pending Metaps reward is redeemed on resume and then zeroed.
        controller.pause().resume();
        assertTrue(engineCalls().contains("onCurrencyRedeemed(30)"));
        assertEquals(0, MetapsFactory.pendingReward);
    }

    @Test
    public void flurryLogsEventsAndSessions() {
        // Parameters are passed as alternating key and value strings. They are logged as a map, so
        // only their presence is checked, not their order.
        launch().logFlurryEvent("level", new String[] { "id", "3", "score", "120" });
        // A null parameter array logs the event without a map.
        activity.logFlurryEvent("quit", null);
        // Pausing and stopping ends the Flurry session.
        controller.pause().stop();
        // The session starts with the app id during launch, before any event is logged.
        assertEquals("onStartSession(YOUR_FLURRY_APP_ID)", logs("Flurry").get(0));
        String withParams = logs("Flurry").get(1);
        assertTrue(withParams.startsWith("logEvent(level, {") && withParams.contains("id=3") && withParams.contains("score=120"));
        assertEquals(Arrays.asList("logEvent(quit)", "onEndSession()"), logs("Flurry").subList(2, 4));
        // The same run must also have shown a ChartBoost interstitial.
        assertTrue(logs("ChartBoost").contains("showInterstitial()"));
    }
}
