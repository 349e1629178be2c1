// Stand-in for the Metaps SDK: the record of one offer that earned a reward.
package net.metaps.sdk;

public class TapHistory {
}
