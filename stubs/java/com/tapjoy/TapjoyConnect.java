// Stand-in for the Tapjoy SDK: it keeps the points balance in the plain field tapPoints, which
// a run or test sets the way the service would when offers are completed; no offer wall is shown.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    public int tapPoints;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (instance == null)
            instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints("points", tapPoints);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > tapPoints) {
            notifier.getSpendPointsResponseFailed("Balance too low: " + tapPoints);
            return;
        }
        tapPoints -= amount;
        notifier.getSpendPointsResponse("points", tapPoints);
    }

    public void showOffers() {
        Log.i("Tapjoy", "showOffers()");
    }
}
