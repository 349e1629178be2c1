// Stand-in for the AdColony SDK: the listener of a video ad's start and end.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
    void onAdColonyVideoStarted();
    void onAdColonyVideoFinished();
}
