/* Stand-in for the Tencent (GDT) ad SDK: only the members the app calls; it has no ad to give. */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** loadAd() answers later on the main looper with onFail(). */
public class InterstitialAd {
    private InterstitialAdListener mListener;

    public InterstitialAd(Activity activity, String appId, String posId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFail();
                }
            }
        });
    }

    public void showAsPopupWindown(Activity activity) {
    }

    public void closePopupWindow() {
    }
}
