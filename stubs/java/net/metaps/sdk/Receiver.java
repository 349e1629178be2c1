// Stand-in for the Metaps SDK: the app's receiver of rewards.
package net.metaps.sdk;

public interface Receiver {
    boolean retrieve(int currencyAmount, TapHistory tap);
    boolean finalizeOnError(TapHistory tap);
}
