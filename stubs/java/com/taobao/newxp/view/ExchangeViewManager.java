/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.view;

import android.content.Context;
import android.view.View;

import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.controller.XpListenersCenter;

/** With no ad to show, a view handed in is hidden and no event is told. */
public class ExchangeViewManager {

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    public void setHandlerEventListener(XpListenersCenter.HandlerEventListener listener) {
    }

    public void addView(int type, View view, Object... args) {
        view.setVisibility(View.GONE);
    }
}
