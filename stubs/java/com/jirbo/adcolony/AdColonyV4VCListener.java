// Stand-in for the AdColony SDK: the listener of video-for-virtual-currency results.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onV4VCResult(boolean success, String name, int amount);
}
