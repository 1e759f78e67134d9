/* Stand-in for the Tencent (GDT) ad SDK: only the members the app calls; it has no ad to give. */
package com.qq.e.gdtnativead;

import android.view.View;

public interface GDTNativeAdDataRef {
    String getImgUrl();

    String getDesc();

    String getTitle();

    void onClicked();

    void onExposured(View view);
}
