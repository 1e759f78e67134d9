/* Stand-in for the Taobao Munion interstitial ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.munion.controller.interstitial;

public class AdBaseInfo {
    public static AdBaseInfo getInsVideoInstance(String slotId, String title, String duration, String channel) {
        return new AdBaseInfo();
    }
}
