// Stand-in for the AdColony SDK: no real video is shown. Whether a video is ready and the
// reward a watched video grants are plain fields, set by a run or test the way the service would.
package com.jirbo.adcolony;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    public static boolean videoReady;
    public static boolean rewardSuccess;
    public static String rewardName = "";
    public static int rewardAmount;

    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Context context, String appVersion, String appId, String... zoneIds) {
        Log.i("AdColony", "configure(" + appVersion + ", " + appId + ")");
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }
}
