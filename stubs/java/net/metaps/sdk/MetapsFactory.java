// Stand-in for the Metaps SDK: the reward waiting to be handed over is the plain field
// pendingReward, which a run or test sets the way the service would; no offer wall exists here.
package net.metaps.sdk;

import android.app.Activity;
import android.content.Intent;

public class MetapsFactory {
    public static final String ACTION_OFFER_WALL = "net.metaps.sdk.OFFER_WALL";

    public static int pendingReward;
    private static Receiver receiver;

    public static void startReward(Activity activity, Receiver rewardReceiver, String userId, String scenario) {
        receiver = rewardReceiver;
    }

    public static void confirmOfferResultAll() {
        if (pendingReward > 0 && receiver.retrieve(pendingReward, new TapHistory()))
            pendingReward = 0;
    }

    public static Intent getIntent(Activity activity) {
        return new Intent(ACTION_OFFER_WALL).setPackage(activity.getPackageName());
    }
}
