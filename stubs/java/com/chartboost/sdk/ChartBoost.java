// Stand-in for the ChartBoost SDK: it logs what it is asked to do and shows no ad.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public class ChartBoost {
    private static ChartBoost instance;

    public static ChartBoost getSharedChartBoost(Context context) {
        if (instance == null)
            instance = new ChartBoost();
        return instance;
    }

    public void setAppId(String appId) { Log.i("ChartBoost", "setAppId(" + appId + ")"); }
    public void setAppSignature(String signature) { Log.i("ChartBoost", "setAppSignature(" + signature + ")"); }
    public void install() { Log.i("ChartBoost", "install()"); }
    public void showInterstitial() { Log.i("ChartBoost", "showInterstitial()"); }
}
