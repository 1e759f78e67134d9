/* Stand-in for the Tencent (GDT) ad SDK: only the members the app calls; it has no ad to give. */
package com.qq.e.ads;

public interface InterstitialAdListener {
    void onAdReceive();

    void onBack();

    void onClicked();

    void onExposure();

    void onFail();
}
