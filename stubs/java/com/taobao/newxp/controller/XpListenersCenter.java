/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.controller;

import com.taobao.newxp.Promoter;

import java.util.List;

public class XpListenersCenter {
    public interface ExchangeDataRequestListener {
        void dataReceived(int type, List<Promoter> result);
    }

    public interface HandlerEventListener {
        void onHandlerShow();

        void onClick();

        void onAdShow();
    }
}
