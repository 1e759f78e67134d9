/* Stand-in for the Taobao Munion interstitial ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.munion.view.webview.windvane.mraid;

public class MraidWebView {
    public interface ClickCallBackListener {
        void onClick();
    }
}
