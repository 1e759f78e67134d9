/* Stand-in for the Taobao Munion interstitial ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.munion.view.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

/** A load answers later on the main looper with ERROR: there is no ad. */
public class MunionInterstitialView extends RelativeLayout {
    private OnStateChangeCallBackListener mStateListener;

    public enum InterstitialState {
        READY, CLOSE, ERROR
    }

    public interface OnStateChangeCallBackListener {
        void onStateChanged(InterstitialState state);
    }

    public MunionInterstitialView(Context context) {
        super(context);
    }

    public void setOnStateChangeCallBackListener(OnStateChangeCallBackListener listener) {
        mStateListener = listener;
    }

    public void setClickCallBackListener(MraidWebView.ClickCallBackListener listener) {
    }

    public void load(AdBaseInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStateListener != null) {
                    mStateListener.onStateChanged(InterstitialState.ERROR);
                }
            }
        });
    }

    public void close() {
        mStateListener = null;
        setVisibility(GONE);
    }
}
