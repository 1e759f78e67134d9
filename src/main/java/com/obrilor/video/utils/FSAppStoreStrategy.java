/*
 * Decides whether the app store entry may be shown: during a configured review window after the
 * package was built, it stays hidden until the server approves the current version code. A hidden
 * result starts one network request at a time, and refresh listeners are queued until approval
 * arrives. Approval stores the version code in preferences, so later calls for the same version
 * return true without a request.
 */
package com.obrilor.video.utils;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSStevejobsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;

/**
 * app 用户开启策略的请求
 */

public class FSAppStoreStrategy {

    private final static String TAG = "HotAppStrategy";
    private final static FSAppStoreStrategy mInstance = new FSAppStoreStrategy();

    private FSAppStoreStrategy(){}
    /**
     * These two fields stop repeat requests: a new one starts only when none is in flight or the
     * last one began at least 10 seconds ago.
     */
    private boolean requesting = false;
    private long mLastRequestTime = 0;
    /**
     * Listeners stay queued across failed requests and are notified only on a successful approval.
     */
    private ArrayList<RefreshAppStore> mRefreshAppStores = new ArrayList<RefreshAppStore>();

    public static FSAppStoreStrategy getInstance(){
        return mInstance;
    }

    public boolean showAppStore(Context ctx, RefreshAppStore refesh){
        boolean canShow=true;
        // Any value of 0 or less turns the review window off, so the entry always shows.
        long reviewtime =FSConfig.getInstance().getLong(FSConfig.ConfigID.APP_REVIEW_STRATEGY_TIME_LIMIT);
        if(reviewtime>0){
            long ctime = System.currentTimeMillis();
            long packtime =FSConfig.getInstance().getLong(FSConfig.ConfigID.APP_PACK_TIMESTAMP);
            // For example, a window of 86,400,000 ms with a package built two hours ago is still
            // inside the window; if the stored version is 0 or differs from the running version
            // code, a request starts and the method returns false.
            if(ctime-packtime<reviewtime){
                long serVersion=FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION);
                if(serVersion<=0||serVersion!=FSAppInformation.getVersionCode(ctx)){
                    requestAppStoreStrategy(ctx.getApplicationContext(),refesh);
                    canShow=false;
                }
            }
        }
        return canShow;
    }

    private void requestAppStoreStrategy(Context ctx,RefreshAppStore refesh) {
        if(refesh!=null){
            mRefreshAppStores.add(refesh);
        }
        if (requesting == false || (System.currentTimeMillis() - mLastRequestTime) >= 10000) {
            FSLogcat.d(TAG, "request AppStore Strategy");
            requesting = true;
            mLastRequestTime = System.currentTimeMillis();
            try {
                // If this throws, requesting stays true, so the next try happens only after the
                // 10-second gap.
                FSDas.getInstance().get(FSDasReq.PO_STEVEJOBS, FSHttpParams.newParams(), new StrategyHandler(ctx));
            } catch (FSDasException e) {

            }

        }
    }


    /**
     * As an inner class it changes the outer singleton's requesting flag and listener queue
     * directly.
     */
    private class StrategyHandler extends FSHandler {

        private Context mContext;

        public StrategyHandler(Context ctx) {
            mContext = ctx.getApplicationContext();
        }

        @Override
        public void onSuccess(SResp sresp) {
            try{
                FSStevejobsEntity entity= (FSStevejobsEntity) sresp.getEntity();
                if (entity.isApproved()) {//记录已审核的版本，并通知刷新应用商店入口
                    FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_SHOW_APPSTORE_VERSION,FSAppInformation.getVersionCode(mContext));
                    // Each listener is removed before it is called, so none is notified twice.
                    while (!Utils.isEmptyArray(mRefreshAppStores)){
                        mRefreshAppStores.remove(0).refreshAppStore(true);
                    }
                }
            }catch (Exception e){
                //异常时直接跳过
            }
            destroy();
        }

        @Override
        public void onFailed(EResp eresp) {
            //失败时只重置请求状态
            destroy();
        }

        private void destroy() {
            requesting = false;
            mContext = null;
        }

    }

    public interface RefreshAppStore{
        public void refreshAppStore(boolean show);
    }
}
