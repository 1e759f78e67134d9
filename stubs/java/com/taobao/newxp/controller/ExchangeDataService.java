/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.net.MMEntity;
import com.taobao.newxp.net.PromoterParser;

import java.util.ArrayList;

/** A request answers later on the main looper with type 0 ("no data") and no promoter. */
public class ExchangeDataService {
    public Context mContext;
    private final MMEntity mEntity = new MMEntity();

    public ExchangeDataService(String slotId) {
        mEntity.slotId = slotId;
    }

    public MMEntity getEntity() {
        return mEntity;
    }

    public void setTag(String tag) {
        mEntity.tag = tag;
    }

    public void setProvider(PromoterParser<?> provider) {
    }

    public void setCopyBottom(boolean copyBottom) {
    }

    public void requestDataAsyn(Context context, XpListenersCenter.ExchangeDataRequestListener listener) {
        requestDataAsyn(context, listener, false);
    }

    public void requestDataAsyn(Context context, final XpListenersCenter.ExchangeDataRequestListener listener,
                                boolean preload) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.dataReceived(0, new ArrayList<Promoter>());
            }
        });
    }

    public void reportImpression(Promoter promoter) {
    }

    public void clickOnPromoter(Activity activity, Promoter promoter) {
    }
}
