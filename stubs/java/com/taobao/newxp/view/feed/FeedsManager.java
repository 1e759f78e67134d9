/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** incubate() answers later on the main looper, status 0 ("failed") for each slot, no feed. */
public class FeedsManager {
    private final List<String> mSlots = new ArrayList<String>();
    private IncubatedListener mListener;

    public interface IncubatedListener {
        void onComplete(int status, Feed feed, String slot);

        void onClick();
    }

    public FeedsManager(Activity activity) {
    }

    public void addMaterial(String slot) {
        mSlots.add(slot);
    }

    public void setIncubatedListener(IncubatedListener listener) {
        mListener = listener;
    }

    public void incubate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String slot : mSlots) {
                    if (mListener != null) {
                        mListener.onComplete(0, null, slot);
                    }
                }
            }
        });
    }

    public Feed getProduct(String slot) {
        return null;
    }
}
