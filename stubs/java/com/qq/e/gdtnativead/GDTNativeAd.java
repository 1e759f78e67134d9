/* Stand-in for the Tencent (GDT) ad SDK: only the members the app calls; it has no ad to give. */
package com.qq.e.gdtnativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** loadAd() answers later on the main looper with onGDTNativeAdFail (code 501: no ad). */
public class GDTNativeAd {
    private final GDTNativeAdListener mListener;

    public interface GDTNativeAdListener {
        void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads);

        void onGDTNativeAdFail(int code);
    }

    public GDTNativeAd(Activity activity, String appId, String placementId, GDTNativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onGDTNativeAdFail(501);
            }
        });
    }
}
