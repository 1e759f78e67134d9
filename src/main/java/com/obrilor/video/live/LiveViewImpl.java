/*
 * Hosts a live-video player that stacks four full-size children: video, cover, preroll ad and a
 * mobile-network hint. Playback waits for the ad to finish and, on a mobile network, for the
 * user's consent. play() requests the stream URL and then either shows the ad, whose finish
 * listener starts the video, or starts the video directly. On a mobile network without consent it
 * shows the hint instead. Consent re-enters play() or resume(). A screen monitor resumes playback
 * on unlock. Passing a different LiveParam object tears down and rebuilds every child through
 * reset().
 */
package com.obrilor.video.live;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrilor.ad.bll.FSAdBllWithParams;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDevice;

/**
 * 播放控件逻辑实现主类
 * LivePlayer 的使用者是LiveCoverView
 */
public class LiveViewImpl extends LiveView {
    private static final String TAG = "LiveViewImpl";

    /**
     * Kept so that init(), reset() and the lock check in resume() all use the construction
     * context.
     */
    private Context mContext = null;

    /**
     * 视频的容器
     */
    private LiveVideoView mVideoView = null;

    /**
     * 视频广告的容器
     */
    private LiveADViewFactory.LiveADView mADView = null;

    /**
     * 视频盖子的容器
     */
    private LiveCoverView mCoverView = null;

    /**
     * 3G提示的容器
     */
    private Live3GHintView m3GHintView = null;

    /**
     * 是否播放广告
     */
    private boolean isPlayAD = true;

    /**
     * 如果是true，那麼表示广告Finished
     */
    private boolean mIsADFinished = false;

    /**
     * 是否同意3g播放
     */
    private boolean mIsAgree3GPlay = false;

    /**
     * LiveViewImpl内部进行维护一个data，如果data不一样，那么就先重置再播放。
     */
    private LiveParam mParam = null;

    /**
     * 是否已经真正开始播放
     */
    private boolean mIsTrulyPlayed = false;

    /**
     * 使用者回调类
     */
    private OnLiveViewCallback mCallback = null;

    /**
     * Created in initScreenObserver(), stopped and cleared in destroy(), and recreated by reset().
     */
    private LiveUtils.LiveScreenStateMonitor mLiveScreenMonitor = null;

    /**
     * 锁屏回调函数
     */
    private LiveUtils.LiveScreenStateMonitor.ScreenStateListener mScreenStateListener =
            new LiveUtils.LiveScreenStateMonitor.ScreenStateListener() {

                @Override
                public void onScreenOn() {
                    FSLogcat.d(TAG, "onScreenOn");

                }

                @Override
                public void onScreenOff() {
                    FSLogcat.d(TAG, "onScreenOff");

                }

                // Only unlock triggers playback here. resume() still returns early if the hint is
                // showing or the screen is locked.
                @Override
                public void onUserPresent() {
                    FSLogcat.d(TAG, "onUserPresent");
                    resume();
                }
            };

    /**
     * ad结束回调
     */
    private LiveADViewFactory.LiveADView.OnFinishedListener mADFinishListener
            = new LiveADViewFactory.LiveADView.OnFinishedListener() {

        @Override
        public void OnFinished() {
            // Set before the network check so that a later resume() tells the video view the
            // preroll is done, even when the hint blocks playback now.
            mIsADFinished = true;
            FSLogcat.d(TAG, "entry onPrerollFinished");
            // The network is checked again when the ad ends. If it is mobile and unconsented,
            // video start is left to on3GAgreed.
            if (!mIsAgree3GPlay && FSDevice.Network.Type.MOBILE
                    == FSDevice.Network.getType(getContext())) {
                FSLogcat.d(TAG, "when play,net is 3G :return");
                m3GHintView.setVisibility(View.VISIBLE);
                // While this flag is true, resume() does nothing, so the hint cannot be bypassed
                // by a caller's resume().
                is3GHintSHow = true;
            } else {
                if (null != mVideoView) {
                    mVideoView.play(true);
                }
            }
        }
    };

    /**
     * 标记，3g提示的界面，是否已经显示了
     * 主要的目的，就是在显示的时候，为了避免客户调用了resume，已经显示了。但是3g提示窗口还在。
     */
    private boolean is3GHintSHow = false;

    /**
     * 3G回调函数
     */
    private Live3GHintView.On3GAgreedCallback mOn3GAgreedCallBack = new Live3GHintView.On3GAgreedCallback() {

        @Override
        public void on3GAgreed() {
            // The hint is removed from the layout, not hidden, so it stays gone until reset()
            // rebuilds the children.
            removeView(m3GHintView);
            is3GHintSHow = false;
            mIsAgree3GPlay = true;

            // If play() stopped at the hint, mIsTrulyPlayed is still false and the stored mParam
            // replays the whole flow. Otherwise playback had started and is only resumed.
            if (!mIsTrulyPlayed) {
                play(mParam);
            } else {
                resume();
            }
        }

        @Override
        public void on3GHint() {
            // Pausing and setting the flag together keep playback stopped until consent arrives.
            pause();
            is3GHintSHow = true;
        }
    };

    public LiveViewImpl(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 to the three-argument constructor.
        this(context, attrs, 0);
    }

    public LiveViewImpl(Context context) {
        super(context);
        mContext = context;
        init(mContext);

    }

    @SuppressLint("NewApi")
    public LiveViewImpl(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(mContext);

    }

    /**
     * 根据context初始化
     */
    private void init(Context context) {
        // Order matters. The views must exist before initInteraction() links them and before
        // initNetObserver() attaches its callback to the hint view.
        initView(context);
        initInteraction();
        initObserver(context);
    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        // Clears the children of a previous init, so reset() does not stack duplicates.
        removeAllViews();
        mVideoView = new LiveVideoView(context);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        mADView = LiveADViewFactory.createLiveADView(
                LiveADViewFactory.ADType.PREROLL, (Activity) context);
        mCoverView = new LiveCoverView(context);
        m3GHintView = new Live3GHintView(context);

        // Children are added in drawing order: video at the bottom, then cover, ad, and the hint
        // on top. Each one fills the parent.
        addView(mVideoView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17));

        addView(mCoverView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17));

        addView(mADView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17));

        addView(m3GHintView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17));

        // Hidden until a network check on mobile makes it visible.
        m3GHintView.setVisibility(View.GONE);

    }

    /**
     * 之间的交互
     */
    private void initInteraction() {
        // Links video and cover in both directions so either can drive the other.
        if (mVideoView != null && mCoverView != null) {
            mVideoView.setCoverView(mCoverView);
            mCoverView.setLivePlayer(mVideoView);
        }
    }

    /**
     * 启动观察者。目前有屏幕观察者和网络观察者
     *
     * @param context 目的是上下文
     */
    private void initObserver(Context context) {
        pauseMusicService(context);
        initScreenObserver(context);
        initNetObserver();
    }

    /**
     * 暂停音乐服务
     */
    private void pauseMusicService(Context context) {
        // Broadcasts a pause command to any music player listening for this action, so its audio
        // does not overlap the stream.
        Intent mIntent = new Intent(
                "com.android.music.musicservicecommand");
        mIntent.putExtra("command", "pause");
        context.sendBroadcast(mIntent);
    }

    /**
     * 设置屏幕观察者
     */
    private void initScreenObserver(Context context) {
        mLiveScreenMonitor = new LiveUtils.LiveScreenStateMonitor(context, mScreenStateListener);
        mLiveScreenMonitor.startMonitor();
    }

    @Override
    public void play(LiveParam param) {

        // A null param is only logged; no state changes.
        if (null == param) {
            FSLogcat.e(TAG, "LiveParam cannot be null!");
        } else {
            // The comparison is by reference. A new object with identical fields still triggers
            // reset(), while replaying the same object does not.
            if (null != mParam && mParam != param) {
                FSLogcat.d(TAG, "LiveParam mParam != param,reset!");
                reset();
            }
            // Stored before the network check so that on3GAgreed can replay it.
            mParam = param;

            //设置title
            if (null != mCoverView) {
                mCoverView.setTitle(mParam.liveMeidaName);
            }

            //再次判断网络状态
            if (!mIsAgree3GPlay && FSDevice.Network.Type.MOBILE
                    == FSDevice.Network.getType(getContext())) {
                FSLogcat.d(TAG, "when play,net is 3G :return");
                if (null != m3GHintView) {
                    m3GHintView.setVisibility(View.VISIBLE);
                }
            } else {
                // Marked before playback so that a later consent resumes instead of replaying.
                mIsTrulyPlayed = true;

                FSLogcat.d(TAG, "play,MediaID ==" + param.liveMediaID
                        + "ChannelCode==" + param.liveChannelCode + "name=" + param.liveMeidaName);

                //play之前需要requestURL
                if (null != mVideoView) {
                    mVideoView.requestURL(param);
                }

                //向广告传递媒体编号和频道编号
                if (isPlayAD && null != mADView) {
                    FSAdBllWithParams.FSAdParams params = new FSAdBllWithParams.FSAdParams();
                    params.putMediaIdentityParam(param.liveMediaID, param.liveChannelCode, null, null);
                    // The listener is set on every play because reset() creates a new ad view.
                    mADView.setOnFinishedListener(mADFinishListener);
                    mADView.show(params);
                }

                //如果不playAD，那么就直接播放目标视频
                if (!isPlayAD && null != mVideoView) {
                    mVideoView.play(true);
                }

            }
        }
    }

    /**
     * Only the video, ad and cover are paused. The hint view keeps its state.
     */
    @Override
    public void pause() {
        FSLogcat.d(TAG, "entry pause");
        if (null != mVideoView) {
            mVideoView.pause();
        }
        if (null != mADView) {
            mADView.pause();
        }
        if (null != mCoverView) {
            mCoverView.pause();
        }
    }

    @Override
    public void resume() {
        FSLogcat.d(TAG, "entry resume");

        //如果3g hint显示了，那么就不执行resume操作
        if (is3GHintSHow) {
            return;
        }

        if (LiveUtils.LiveScreenStateMonitor.ScreenStateUtils.isScreenLocked(mContext)) {
            FSLogcat.d(TAG, "when resume,isScreenLocked,return");
            return;
        }

        if (null != mVideoView) {
            // Passes whether the preroll has finished.
            mVideoView.resume(mIsADFinished);
        }
        if (null != mADView) {
            mADView.resume();
        }
        if (null != mCoverView) {
            mCoverView.resume();
        }
    }

    @Override
    public void destroy() {
        FSLogcat.d(TAG, "entry destroy");
        // Each child is destroyed and cleared, so later pause, resume or setScreenMode calls skip
        // it. The views stay attached until initView() removes them.
        if (null != mVideoView) {
            mVideoView.destroy();
            mVideoView = null;
        }
        if (null != mADView) {
            mADView.destroy();
            mADView = null;
        }
        if (null != mCoverView) {
            mCoverView.destroy();
            mCoverView = null;
        }

        if (null != m3GHintView) {
            m3GHintView.destroy();
            m3GHintView = null;
        }

        if (null != mLiveScreenMonitor) {
            FSLogcat.d(TAG, "entry destroy,mLiveScreenMonitor != null,stopMonitor");
            mLiveScreenMonitor.stopMonitor();
            mLiveScreenMonitor = null;
        }
        // mParam, mIsAgree3GPlay and mCallback survive, so reset() keeps the param, the consent
        // and the callback.
        mIsADFinished = false;
        mIsTrulyPlayed = false;
    }

    @Override
    public void setScreenMode(boolean isFullScreen) {
        FSLogcat.d(TAG, "entry setScreenMode");

        if (null != mCoverView) {
            mCoverView.setScreenMode(isFullScreen);
            // Applied after the mode is set, so the toggle sees the new mode.
            mCoverView.toggleScreenCoverViewVisiblity();
        }
    }

    @Override
    public boolean isScreenLocked() {
        // Returns false once destroy() has cleared the cover.
        return null != mCoverView ? mCoverView.isScreenLocked() : false;
    }

    @Override
    public void setOnLiveViewCallback(OnLiveViewCallback cb) {
        FSLogcat.d(TAG, "setOnLiveViewCallBack");
        // Stored so that reset() can register it again on the rebuilt children.
        mCallback = cb;
        if (null != mCoverView) {
            mCoverView.setOnChangeScreenModeCallback(cb);
        }
        if (null != mCoverView) {
            mCoverView.setOnBackCallback(cb);
        }
        if (null != mCoverView) {
            mCoverView.setOnChangeScreenLockedStateCallback(cb);
        }
        if (null != mADView) {
            mADView.setOnChangeScreenModeCallback(cb);
        }
    }

    /**
     * data变化了，所以需要重新进行加载
     */
    private void reset() {
        // init() also broadcasts the music pause again and starts a new screen monitor.
        // Re-registering the callback must come last, because the new children do not exist until
        // init() returns.
        destroy();
        init(mContext);
        setOnLiveViewCallback(mCallback);
    }

    /**
     * 进行3G检测
     */
    private void initNetObserver() {
        // Consent and hint events from the hint view drive mOn3GAgreedCallBack.
        if (null != m3GHintView) {
            m3GHintView.setOn3GAgreedCallBack(mOn3GAgreedCallBack);
            m3GHintView.startMonitorNet();
        }
    }
}
