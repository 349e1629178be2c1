// Stand-in for the AdColony SDK's video ad of one zone: "showing" it tells the listener that
// the video started and finished, then hands the reward in AdColony's fields to the V4VC listeners.
package com.jirbo.adcolony;

public class AdColonyVideoAd {
    public final String zoneId;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isReady() {
        return AdColony.videoReady;
    }

    public void showV4VC(AdColonyVideoListener listener) {
        listener.onAdColonyVideoStarted();
        listener.onAdColonyVideoFinished();
        for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners)
            v4vcListener.onV4VCResult(AdColony.rewardSuccess, AdColony.rewardName, AdColony.rewardAmount);
    }
}
