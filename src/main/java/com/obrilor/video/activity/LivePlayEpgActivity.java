/*
 * Plays a live channel and shows its program-guide dates as tabs in a ViewPager. onCreate reads
 * the channel from the intent and fires two asynchronous requests: play info through mDasHandler,
 * which stores the channel name and starts playback in LiveView, and date titles through
 * mTitleHandler, which builds the tab adapter. The responses may arrive in either order, so the
 * name is pushed into an already built adapter when play info arrives second. Orientation changes,
 * the back key and LiveView callbacks switch the player between small and full-screen layouts
 * unless the screen is locked, and onNewIntent clears the channel state and repeats both requests.
 */
package com.obrilor.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.LiveEpgDateAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.live.LiveView;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.Utils;
import com.obrilor.video.widget.TabPageIndicator;
import com.zhadui.jl.R;

import java.util.Iterator;
import java.util.List;

public class LivePlayEpgActivity extends MediaBaseFragmentActivity implements LiveView.OnLiveViewCallback {

    private static final String TAG = "LivePlayEpgActivity";
    private LiveView mLivePlayView;
    private String mChannelId;
    private String mChannelCode;
    private String mId;
    private FSLivePlayEntity mLivePlayEntity;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private LiveEpgDateAdapter mAdapter;
    private FSErrorView mFSErrorView;
    private String mTv;

    /**
     * Stores the entity's id, channel id and channel code under "vId", "cId" and "cCode", the keys
     * getDataFromIntent reads back.
     */
    public static void start(Context ctx, FSEnterMediaEntity enterEntity) {
        Intent intent = new Intent(ctx, LivePlayEpgActivity.class);
        intent.putExtra("vId", enterEntity.getId());
        intent.putExtra("cId", enterEntity.getcId());
        intent.putExtra("cCode", enterEntity.getcCode());
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays idle here; onConfigurationChanged enables it after a switch made
        // while isPlayerClick is set.
        mPlayerOrientationEventListener = new LiveOrientationEventListener(this, 3);
        setContentView(R.layout.activity_paly_epg);
        initView();
        // The intent must be read before the requests, because requestLivePlay sends mId as its
        // "id" parameter.
        getDataFromIntent();
        requestLivePlay();
        requestDateTitles();
        setPlayerViewSize();
    }

    private void initView() {
        mLivePlayView = (LiveView) findViewById(R.id.media_player_view);
        mLivePlayView.setOnLiveViewCallback(this);
        mFSErrorView = (FSErrorView) findViewById(R.id.fs_error_view);
        // Retry re-requests only the date titles, since only mTitleHandler shows this error view;
        // a failed play-info request still starts playback.
        mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

            @Override
            public void retry(FSErrorView errorView) {
                errorView.hide();
                requestDateTitles();
            }
        });
        mPager = (ViewPager) findViewById(R.id.pager);
        // 查找布局文件中的控件
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    /**
     * The channel id and code are read only when "vId" is non-empty. Otherwise they keep their
     * previous values while mId is still overwritten.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("vId");
            if (mId != null && !mId.equals("")) {
                mChannelId = intent.getStringExtra("cId");
                mChannelCode = intent.getStringExtra("cCode");
            }
        }
    }

    private void requestLivePlay() {
        try {
            // The returned url is only logged; the result arrives later in mDasHandler. An
            // exception here is logged and swallowed, so no handler callback from this activity's
            // code follows it.
            String url = FSDas.getInstance().get(FSDasReq.PL_LIVE_PlAY, FSHttpParams.newParams().put("id", mId), mDasHandler);
            FSLogcat.e(TAG, url);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    private void requestDateTitles() {
        try {
            // Sent with no parameters, so the date list does not depend on the current channel;
            // the channel reaches the tabs only through the adapter's mId and mTv.
            String url = FSDas.getInstance().get(FSDasReq.PL_LIVE_EPG_DATE, FSHttpParams.newParams(), mTitleHandler);
            FSLogcat.e(TAG, url);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Builds the tabs only when at least one week is returned; an empty or null result leaves the
     * pager as it was and shows no error. mTv may still be null here if play info has not arrived
     * yet.
     */
    private FSHandler mTitleHandler = new FSHandler() {

        @Override
        public void onSuccess(FSHandler.SResp resp) {
            FSLiveEpgDateEntity dateTitlesEntity = (FSLiveEpgDateEntity) resp.getEntity();
            if (dateTitlesEntity != null && dateTitlesEntity.getWeeks().size() > 0) {
                mAdapter = new LiveEpgDateAdapter(getSupportFragmentManager(), dateTitlesEntity.getWeeks(), mId, mTv);
                mPager.setAdapter(mAdapter);
                mIndicator.setViewPager(mPager);
                // The indicator must be bound to the pager before its current item is set.
                mIndicator.setCurrentItem(getSelected(dateTitlesEntity));
            }
        }

        @Override
        public void onFailed(FSHandler.EResp resp) {
            showError(resp);
        }
    };

    protected FSHandler mDasHandler = new FSHandler() {

        @Override
        public void onSuccess(FSHandler.SResp resp) {
            // The entity is kept so startPlay can pick a stream from it; a null entity leaves mTv
            // unchanged.
            mLivePlayEntity = (FSLivePlayEntity)resp.getEntity();
            if (mLivePlayEntity != null) {
                mTv = mLivePlayEntity.getName();
                // Covers the case where the date titles arrived first and the adapter was built
                // with a null name.
                if (mAdapter != null) {
                    mAdapter.setTv(mTv);
                }
            }
            // Playback starts on failure or with no stream too, but then with no infohash and
            // possibly a null name.
            startPlay();
        }

        @Override
        public void onFailed(FSHandler.EResp resp) {
            startPlay();
        }
    };

    /**
     * Finds the first week whose code equals the entity's selected code, falling back to tab 0.
     * For example, with codes [w1, w2, w3] and selected "w2" it returns 1; with selected "w9" it
     * returns 0.
     */
    private int getSelected(FSLiveEpgDateEntity dateTitlesEntity) {
        int len = dateTitlesEntity.getWeeks().size();
        int i = 0;
        for (i = 0; i < len; i++) {
            FSLiveEpgDateEntity.Week week = dateTitlesEntity.getWeeks().get(i);
            if (week.getCode().equals(dateTitlesEntity.getSelected())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Error code 100 shows mode 0; 103 and every other code show mode 1.
     */
    private void showError(FSHandler.EResp resp) {
        if (resp.getErrCode() == 103) {
            mFSErrorView.show(1);
        } else if (resp.getErrCode() == 100) {
            mFSErrorView.show(0);
        } else {
            mFSErrorView.show(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in getDataFromIntent would still return the first intent
        // and its old channel.
        setIntent(intent);// 设置新的intent到Activiy中
        try {
            // 更新页面内容
            getDataFromIntent();
            // The previous channel's stream and name must not carry over to the new one.
            mLivePlayEntity = null;
            mTv = null;
            requestLivePlay();
            requestDateTitles();
        } catch (Exception e) {
            FSLogcat.e(TAG, "onNewIntent", e);
        }
    }

    /**
     * Channel code, id and name are always set; the infohash is only set when the play entity has
     * a non-empty stream list. Play is skipped if the view was never bound.
     */
    private void startPlay() {
        LiveView.LiveParam playParam = new LiveView.LiveParam();
        playParam.liveChannelCode = mChannelCode;
        playParam.liveMediaID = mId;
        playParam.liveMeidaName = mTv;
        if (mLivePlayEntity != null && !Utils.isEmptyArray(mLivePlayEntity.getTs())) {
            FSLivePlayEntity.TS currentPlay = obtainSelectedPlay(mLivePlayEntity);
            playParam.liveInfohash = currentPlay.getInfohash();
        }
        if (mLivePlayView != null) {
            mLivePlayView.play(playParam);
        }
    }

    /**
     * Returns the first stream whose definition equals the entity's selected definition;
     * TextUtils.equals makes a null selection match a null definition. For example, with
     * definitions [sd, hd] and selected "hd" it returns hd; with selected "4k" it returns sd. The
     * caller ensures the list is non-empty, so get(0) has an element.
     */
    private FSLivePlayEntity.TS obtainSelectedPlay(FSLivePlayEntity livePlayEntity) {
        List<FSLivePlayEntity.TS> playList = livePlayEntity.getTs();
        String selected = livePlayEntity.getSelected();
        Iterator<FSLivePlayEntity.TS> iterator = playList.iterator();
        while (iterator.hasNext()) {
            FSLivePlayEntity.TS ts = iterator.next();
            if (TextUtils.equals(selected, ts.getDefinition())) {
                return ts;
            }
        }
        return playList.get(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 播放页未锁屏时才切换横竖屏
        if (mLivePlayView != null && !mLivePlayView.isScreenLocked()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
                setPlayerSmallScreen();
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                setPlayerFullScreen();
            }
            // After a switch started by a player button, the sensor listener is re-enabled once
            // and the flag is cleared under the activity lock.
            if (isPlayerClick) {
                mPlayerOrientationEventListener.enable();
                synchronized (this) {
                    isPlayerClick = false;
                }
            }
        }

    }

    @Override
    public void setPlayerFullScreen() {
        FSMediaScreen.initFullScreenWidth(this);
        mLivePlayView.setScreenMode(true);
        // The cast requires the player's parent in the layout to be a LinearLayout.
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mLivePlayView.getLayoutParams();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLivePlayView.setLayoutParams(params);
        // isFullScreen decides both what onBackClick does and which angles the orientation
        // listener reacts to.
        isFullScreen = true;
    }

    @Override
    public void setPlayerSmallScreen() {
        initScreenSize(this);
        mLivePlayView.setScreenMode(false);
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mLivePlayView.getLayoutParams();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The width is the screen's shorter side and the height is the 16:9 height, both from
        // initScreenSize.
        params.width = FSMediaScreen.mWidth;
        params.height = FSMediaScreen.mSmallHeight;
        FSLogcat.d(TAG, "small params.width=" + params.width + " params.height= " + params.height);
        mLivePlayView.setLayoutParams(params);
        isFullScreen = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Player lifecycle follows the activity: resume after super, pause and destroy before
        // super.
        mLivePlayView.resume();
    }

    @Override
    protected void onPause() {
        mLivePlayView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLivePlayView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播播放页->返回键");
            return onBackClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always consumes the event. When locked, back does nothing; in full screen it returns to
     * portrait; otherwise it closes the page.
     */
    public boolean onBackClick() {
        if (mLivePlayView == null || !mLivePlayView.isScreenLocked()) {
            if (mLivePlayView != null && isFullScreen) {
                setPortraitMode();
            } else {
                closeActivity();
            }
        }
        return true;
    }

    /**
     * Both the small-to-full switch and unlocking request landscape with false; locking requests
     * it with true.
     */
    @Override
    public void onSmallToFullScreen() {
        setLandscapeMode(false);
    }

    @Override
    public void onFullToSmallScreen() {
        setPortraitMode();
    }

    @Override
    public void onBack() {
        onBackClick();
    }

    @Override
    public void onLockedToUnlock() {
        setLandscapeMode(false);
    }

    @Override
    public void onUnlockToLocked() {
        setLandscapeMode(true);
    }

    /**
     * The mode passed in supplies the display metrics, while FSMediaScreen.initScreenSize is given
     * this activity.
     */
    private void initScreenSize(Activity context) {
        FSMediaScreen.initScreenSize(this);
        // Recomputes only if the width or the small height still equals its default. Width takes
        // the shorter side and height the longer side in any orientation. For example, 1920x1080
        // gives width 1080, height 1920 and small height 1080*9/16 = 607 after integer division.
        if (FSMediaScreen.mWidth == FSMediaScreen.mDefaultWidth || FSMediaScreen.mSmallHeight == FSMediaScreen.mDefaultInnerWidth) {
            // 屏幕尺寸仍为默认值时，从显示参数重新计算
            DisplayMetrics displayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                FSMediaScreen.mWidth = displayMetrics.heightPixels;
                FSMediaScreen.mHeight = displayMetrics.widthPixels;
            } else {
                FSMediaScreen.mWidth = displayMetrics.widthPixels;
                FSMediaScreen.mHeight = displayMetrics.heightPixels;
            }
            FSMediaScreen.mDensity = displayMetrics.density;
            FSMediaScreen.mScaledDensity = displayMetrics.scaledDensity;
            FSMediaScreen.mSmallHeight = FSMediaScreen.mWidth * 9 / 16;
        }
    }

    /**
     * 横竖屏切换Listener
     *
     */
    protected class LiveOrientationEventListener extends PlayerOrientationEventListener {

        public LiveOrientationEventListener(Context context) {
            super(context);
        }

        public LiveOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        /**
         * Angles within 30 degrees of 0 or 180 count as portrait and call setSensorMode only while
         * small; angles within 30 degrees of 90 or 270 count as landscape and call it only while
         * full. Gaps such as 31 to 59, and negative values, match no branch and are ignored.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (mLivePlayView != null && !mLivePlayView.isScreenLocked()) {
                if ((orientation >= 0 && orientation <= 30) || (orientation >= 330)) { // 竖屏
                    if (!isFullScreen) {
                        setSensorMode(this);
                    }
                } else if (orientation >= 150 && orientation <= 210) { // 反向竖屏
                    if (!isFullScreen) {
                        setSensorMode(this);
                    }
                } else if (orientation >= 240 && orientation <= 300) { // 横屏
                    if (isFullScreen) {
                        setSensorMode(this);
                    }
                } else if (orientation >= 60 && orientation <= 120) { // 横屏
                    if (isFullScreen) {
                        setSensorMode(this);
                    }
                }
            }

        }
    };
}
