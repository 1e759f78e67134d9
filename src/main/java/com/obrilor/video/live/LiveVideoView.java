/*
 * Plays a live stream into a SurfaceView and drives a separate cover view's loading, buffering and
 * error states. requestURL asks a LiveStream for a play address, and play() runs a background task
 * that blocks on the TAG monitor until the stream callback stores the address, reports failure, or
 * destroy() wakes it. Once the address exists the surface is shown, surfaceCreated opens the
 * player on it, and a once-a-second poll on a private HandlerThread compares playback positions to
 * spot stalls and feed timing events to a LiveReporter. Every cover-view change is posted to a
 * main-looper handler, and resume(boolean) tears everything down and rebuilds it.
 */
package com.obrilor.video.live;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilor.player.FSPlayerCallback;
import com.obrilor.player.FSPlayerFactory;
import com.obrilor.player.IFSPlayer;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;
import com.zhadui.jl.R;

public class LiveVideoView extends FrameLayout implements LiveCoverView.LivePlayerControl{
    private static final String TAG = "LiveVideoView";

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private LiveCoverView mCoverView = null;

    /**
     * Play address from the stream callback, written under the TAG lock and waited on by
     * playRunnable; openVideo does nothing while it is null or empty.
     */
    private String mUrl = null;
    private LiveVideoHandler mLiveVideoHandler = null;

    private HandlerThread mHandlerThread = null;
    private BufferingViewHandler mBufferingViewHandler = null;

    /**
     * Last parameters given to requestURL, reused by resume(boolean) to request a fresh address
     * after a rebuild.
     */
    private LiveView.LiveParam mParam;

    /**
     * Set in onPrepared and cleared when the surface is destroyed; pause() and resume() touch the
     * player only while it is true.
     */
    private boolean isMediaPlayerPrepared = false;

    /**
     * Set by onFailed under the TAG lock and reset by each requestURL, so the waiting play task
     * stops instead of waiting for an address that will not come.
     */
    private volatile boolean isURLRequestFailed = false;

    private IFSPlayer mMediaPlayer = null;

    private LiveStream mStream = null;
    private LiveReporter mReporter = null;

    /**
     * Built on the main looper in initComponent, so cover-view and surface-visibility changes
     * posted by the poll thread, the play task or player callbacks all run on the UI thread.
     */
    private class LiveVideoHandler extends Handler {
        public static final int MSG_ENABLE_SURFACEVIEW_VISIABLE = 1;

        public static final int MSG_SHOW_ERROR = 2;

        public static final int MSG_HIDE_ERROR = 3;

        public static final int MSG_SHOW_LOADING = 4;

        public static final int MSG_HIDE_LOADING = 5;

        public static final int MSG_SHOW_BUFFERING = 6;

        public static final int MSG_HIDE_BUFFERING = 7;

        public static final int MSG_SHOW_COMPLETE = 8;

        public static final int MSG_SET_SURFACE_VIEW_SIZE = 9;

        public LiveVideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            switch (msg.what) {
                case MSG_ENABLE_SURFACEVIEW_VISIABLE:
                    mSurfaceView.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_ERROR:

                    // Loading and buffering are cleared first so the error view is the only state
                    // showing.
                    if(null != mCoverView) {
                        mCoverView.hideBufferingView();
                        mCoverView.hideLoadingView();
                        mCoverView.pause();
                        mCoverView.showErrorView();
                    }
                    break;
                case MSG_HIDE_ERROR:
                    if(null != mCoverView) {
                        mCoverView.hideErrorView();
                    }
                    break;
                case MSG_SHOW_LOADING:
                    if(null != mCoverView) {
                        mCoverView.pause();
                        mCoverView.showLoadingView();
                    }
                    break;
                case MSG_HIDE_LOADING:
                    if(null != mCoverView) {
                        mCoverView.hideLoadingView();
                    }
                    break;
                case MSG_SHOW_BUFFERING:
                    if(null != mCoverView) {
                        mCoverView.updateBufferingRateView();
                    }
                    break;
                case MSG_HIDE_BUFFERING:
                    if(null != mCoverView) {
                        mCoverView.hideBufferingView();
                    }
                     break;
                case MSG_SHOW_COMPLETE:
                    // a live stream should never complete, so reopen it and show buffering
                    openVideo();
                    // The poll hides buffering only when its flag says it is shown, so the flag is
                    // set here to let the next advancing position hide this indicator.
                    sendEmptyMessage(MSG_SHOW_BUFFERING);
                    if (null != mBufferingViewHandler) {
                        mBufferingViewHandler.mIsBufferingViewShown = true;
                    }
                    break;
                default:
                    break;

            }

            super.handleMessage(msg);
        }

    }

    /** Polls the playback position every second to detect stalls and drive the buffering view. */
    private class BufferingViewHandler extends Handler {
        /**
         * Whether buffering is on screen; written by this poll and by the completion message on
         * the main thread.
         */
        public boolean mIsBufferingViewShown = false;

        /**
         * Position seen on the previous nonzero tick; -1 means none has been seen since this
         * handler was created, which marks the first-frame moment.
         */
        private int mLastPosition = -1;

        public BufferingViewHandler(Looper looper) {
            super(looper);
        }

        /**
         * A position of 0 counts as not yet playing and changes nothing. handleReport runs before
         * the fields are updated, so its checks compare against the previous tick. Trace: ticks
         * 2000, 3000, 3000, 4000 record first-buffer end at 2000, stuck begin and buffering shown
         * at the second 3000, then stuck end and buffering hidden at 4000. Each tick reposts
         * itself one second later, so polling goes on until removeCallbacksAndMessages clears it.
         */
        @Override
        public void handleMessage(Message msg) {
            LiveVideoHandler liveVideoHandler = mLiveVideoHandler;
            if (null == msg || null == liveVideoHandler) {
                return;
            }
            int currentPosition = LiveVideoView.this.getCurrentPosition();
            if (0 != currentPosition) {
                handleReport(currentPosition);

                liveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_HIDE_LOADING);

                if (mLastPosition == currentPosition) {
                    liveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_SHOW_BUFFERING);
                    mIsBufferingViewShown = true;
                } else {
                    if (mIsBufferingViewShown) {
                        // A pending show request is dropped so it cannot land after the hide.
                        liveVideoHandler.removeMessages(LiveVideoHandler.MSG_SHOW_BUFFERING);
                        liveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_HIDE_BUFFERING);
                        mIsBufferingViewShown = false;
                    }
                }
                mLastPosition = currentPosition;
            }
            sendEmptyMessageDelayed(1, 1000);

            super.handleMessage(msg);
        }

        private void handleReport(int currentPosition) {
            LiveReporter reporter = mReporter;
            if(0 != currentPosition && null != reporter) {
                if (isNeedRecordFBufferEndTime(currentPosition)) {
                    reporter.recordFBufferEndTime(0);
                }

                if(isNeedRecordStuckBeginTime(currentPosition)) {
                    reporter.recordStuckBeginTime();
                }

                if (isNeddRecordStuckEndTime(currentPosition)) {
                    reporter.recordStuckEndTime(0);
                }
            }
        }

        /**
         * True only for the first nonzero position after creation, while mLastPosition is still
         * -1.
         */
        private boolean isNeedRecordFBufferEndTime(int currentPosition) {
            if (null != mReporter && -1 == mLastPosition && 0 != currentPosition) {
                return true;
            }

            return false;
        }

        /**
         * A repeated position starts a stall only if buffering is not yet shown, so further
         * repeats during the same stall are not recorded again.
         */
        private boolean isNeedRecordStuckBeginTime(int currentPosition) {
            if (null != mReporter && mLastPosition == currentPosition && !mIsBufferingViewShown) {
                return true;
            }

            return false;
        }

        /**
         * An advancing position while buffering is shown ends the stall.
         */
        private boolean isNeddRecordStuckEndTime(int currentPosition) {
            if (null != mReporter && mLastPosition != currentPosition && mIsBufferingViewShown) {
                return true;
            }

            return false;
        }

    }

    public LiveVideoView(Context context) {
        super(context);
        init();
    }

    // waits until the stream has delivered a play URL, then starts the loading/buffering UI
    Runnable playRunnable = new Runnable() {

        @Override
        public void run() {
            FSLogcat.d(TAG, "entry playRunnable,mUrl ="+mUrl);
            // The stream is captured before waiting so that destroy(), which nulls mStream and
            // notifies, makes stream != mStream true and ends the wait; a failed request ends it
            // the same way through isURLRequestFailed.
            LiveStream stream = mStream;
            synchronized (TAG) {
                while(mUrl == null){
                    if (null == stream || isURLRequestFailed || stream != mStream) {
                        FSLogcat.d(TAG, "playRunnable, no play URL will arrive");
                        return;
                    }
                    try {
                        FSLogcat.d(TAG,"playRunnable,mUrl("+mUrl+ ")== null, wait()");
                        // Woken by notifyAll in onRecievePlayURL, onFailed or destroy; the loop
                        // rechecks mUrl because a wakeup may not bring an address.
                        TAG.wait();
                    } catch (InterruptedException e) {
                        FSLogcat.d(TAG, "playRunnable,exception mUrl=="+mUrl);
                        e.printStackTrace();
                        return;
                    }
                }
            }
            FSLogcat.d(TAG, "playRunnable, after wait,mUrl ="+mUrl);
            // Showing the surface lets Android create it if it does not exist yet, and
            // surfaceCreated then calls openVideo with mUrl now set.
            mLiveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_ENABLE_SURFACEVIEW_VISIABLE);
            mLiveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_SHOW_LOADING);
            // Starts the stall poll; its first tick comes one second later.
            mBufferingViewHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private FSPlayerCallback mFSPlayerCallback = new FSPlayerCallback() {

        @Override
        public void seekData(int msec) {
            FSLogcat.d(TAG, "entry mFSPlayerCallback seekData");
        }

        @Override
        public SurfaceHolder getDisplay_2() {
            FSLogcat.d(TAG, "entry mFSPlayerCallback getDisplay");
            return mSurfaceHolder;
        }

        @Override
        public void onBufferingUpdate(int per) {
            FSLogcat.d(TAG, "entry mFSPlayerCallback onBufferingUpdate");
        }

        @Override
        public void onCompletion() {
            FSLogcat.e(TAG, "entry mFSPlayerCallback onCompletion, live cannot be completed!!,it is error");
            showCompleteView();
        }

        @Override
        public boolean onError(int what, int extra) {
            FSLogcat.d(TAG, "entry mFSPlayerCallback onError");
            // Closes the first-buffer and stall timings with -1 before switching to the error
            // view.
            if (null != mReporter) {
                mReporter.recordFBufferEndTime(-1);
                mReporter.recordStuckEndTime(-1);
            }
            showErrorView();
            return true;
        }

        @Override
        public boolean onInfo(int info, int extra) {
            FSLogcat.d(TAG, "entry mFSPlayerCallback onInfo what("+info+"),extxa("+extra+")");
            return true;
        }

        @Override
        public void onPrepared() {
            // Playback starts as soon as the player is ready, and from now on pause() and resume()
            // may act on the player.
            isMediaPlayerPrepared = true;
            mMediaPlayer.start();
        }

        @Override
        public void onSeekComplete() {
            FSLogcat.d(TAG, "entry mFSPlayerCallback onSeekComplete");
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            FSLogcat.d(TAG, "entry mFSPlayerCallback onVideoSizeChanged");

        }
    };

    /**
     * Recreates the view, stream, handlers and poll thread that destroy() clears; the player comes
     * later from surfaceCreated and the reporter from requestURL.
     */
    private void init() {
        initView();
        initComponent();
    }

    private void initView() {
        // Drops the previously inflated layout so a rebuild does not stack a second surface view.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_video, this, true);

        mSurfaceView = (SurfaceView) findViewById(R.id.live_video_view_surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
    }

    private void initComponent() {
        mLiveVideoHandler = new LiveVideoHandler(Looper.getMainLooper());

        mStream = new LiveStream();
        mStream.setCallback(mStreamCallBack);

        mHandlerThread = new HandlerThread("BufferingViewHandler");
        mHandlerThread.start();

        // Ticks run on this thread's looper, off the UI thread, and reach the cover view only
        // through mLiveVideoHandler.
        mBufferingViewHandler = new BufferingViewHandler(mHandlerThread.getLooper());

    }

    /**
     * A null argument is ignored, leaving any existing cover in place.
     */
    public void setCoverView(LiveCoverView coverView) {
        if (null != coverView) {
            mCoverView = coverView;
        }
    }

    /**
     * Each call replaces the reporter, so timings from an earlier request are not carried over;
     * isNeedReport is false when resume(boolean) re-requests, which skips the play report and
     * first-buffer start. The failure flag is cleared before the request so an earlier failure
     * cannot cancel the new wait. A null param or a destroyed stream does nothing.
     */
    private void requestURL(final LiveView.LiveParam param, boolean isNeedReport) {
        if (null == param) {
            return;
        }

        if (null == mStream) {
            return;
        }

        mReporter = new LiveReporter(param.liveInfohash, param.liveMediaID);
        if (isNeedReport) {
            mReporter.reportPlay();
            mReporter.recordFBufferBeginTime();
        }

        mParam = param;
        isURLRequestFailed = false;
        mStream.requestURL(param);
    }

    public void requestURL(final LiveView.LiveParam param) {
        requestURL(param, true);
    }

    /**
     * Runs playRunnable on the shared executor because it may block until the address arrives.
     */
    @Override
    public void play(){
        FSExecutor.getInstance().submit(playRunnable);
    }

    public void play(boolean isNeedReport){
        FSLogcat.d(TAG, "entry play");

        // Records the middle first-buffer time only when reporting and a reporter exists.
        if (isNeedReport && null != mReporter) {
            mReporter.recordFBufferMiddleTime();
        }

        play();
    }

    private LiveStream.LiveStreamCallback mStreamCallBack =new LiveStream.LiveStreamCallback () {
        @Override
        public void onRecievePlayURL(String infohash, String url) {
            FSLogcat.d(TAG,"entry onRecievePlayURL,url="+url);
            // Stored under the TAG lock and followed by notifyAll so a waiting play task wakes and
            // sees the address.
            synchronized (TAG){
                mUrl = url;
                TAG.notifyAll();
                FSLogcat.d(TAG, "entry onRecievePlayURL synchronized after notify,mUrl="+mUrl);
            }
        }

        @Override
        public void onFailed(Exception err) {
            FSLogcat.d(TAG, "entry onFailed");
            synchronized (TAG) {
                // Setting the flag inside the lock keeps the waiter from missing it between its
                // check and wait().
                isURLRequestFailed = true;
                TAG.notifyAll();
            }
            if (null != mReporter) {
                // -100 is used only here, apart from the -1 of player errors and the -3 of
                // destroy().
                mReporter.recordFBufferEndTime(-100);
                mReporter.recordStuckEndTime(-1);
            }
            showErrorView();
        }
    };

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opening on every creation gives a surface that returns after being destroyed a fresh
            // player, since surfaceDestroyed released the old one.
            mSurfaceHolder = holder;
            FSLogcat.d(TAG, "entry surfaceCreated");
            openVideo();

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            FSLogcat.d(TAG, "entry surfaceChanged");
            if (null != mMediaPlayer) {
                mMediaPlayer.changeVideoSize(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            FSLogcat.d(TAG, "entry surfaceDestroyed");
            mSurfaceHolder = null;
            // The player is released with the surface it draws on and the prepared flag cleared,
            // so pause() and resume() leave the next player alone until it reports prepared.
            isMediaPlayerPrepared = false;
            if (null != mMediaPlayer) {
                mMediaPlayer.pause();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

        }
    };

    /**
     * Stops playback and empties both message queues before posting the error, so no pending
     * loading, buffering or poll message can override the error view.
     */
    private void showErrorView() {
        if (null != mMediaPlayer) {
            mMediaPlayer.pause();
        }
        if (null != mBufferingViewHandler) {
            mBufferingViewHandler.removeCallbacksAndMessages(null);
        }

        if (null != mLiveVideoHandler) {
            mLiveVideoHandler.removeCallbacksAndMessages(null);
            mLiveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_SHOW_ERROR);
        }
    }

    private void showCompleteView() {
        if (null != mLiveVideoHandler) {
            mLiveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_SHOW_COMPLETE);
        }
    }

    /**
     * The player is created once and reused, so the reopen after completion plays again on the
     * same instance; any exception from play closes timings with -1 and shows the error view.
     */
    private void openVideo() {
        if (TextUtils.isEmpty(mUrl)) {
            FSLogcat.d(TAG, "play() mPlayPath is null, do nothing");
            return;
        }

        if (null == mMediaPlayer) {
            FSLogcat.d(TAG, "null == mMediaPlayer,creat mMediaPlayer");
            mMediaPlayer = FSPlayerFactory.create(mFSPlayerCallback);
        }

        synchronized (mSurfaceHolder) {
            try {
                mMediaPlayer.play(mUrl,mSurfaceHolder,0);
                FSLogcat.d(TAG, "play() has invoked play method of player");
            } catch(Exception ex) {
                FSLogcat.e(TAG, "run() of PlaySubjVideo,", ex);
                if (null != mReporter) {
                    mReporter.recordFBufferEndTime(-1);
                    mReporter.recordStuckEndTime(-1);
                }
                showErrorView();
            }
        }
    }

    /**
     * Rebuilds the whole view and re-requests the last address without a new play report. With
     * isADFinished the play task starts; otherwise only the new stream is resumed, since the
     * rebuilt view has no player yet.
     */
    public void resume(boolean isADFinished) {
        destroy();
        init();
        requestURL(mParam, false);

        if (isADFinished) {
            play(false);
        } else {
            resume();
        }

    }

    @Override
    public void restart() {
        resume(true);
    }

    @Override
    public void pause() {
        // Stops the poll and hides buffering; the player itself is paused only once prepared.
        if (null != mStream) {
            mStream.pause();
        }
        if (null != mMediaPlayer) {
            if (isMediaPlayerPrepared) {
                mMediaPlayer.pause();
            }
        }
        if (null != mBufferingViewHandler) {
            mBufferingViewHandler.removeCallbacksAndMessages(null);
        }
        if (null != mLiveVideoHandler) {
            mLiveVideoHandler.sendEmptyMessage(LiveVideoHandler.MSG_HIDE_BUFFERING);
        }
    }

    @Override
    public void resume() {
        FSLogcat.d(TAG, "entry resume,isMediaPlayerPrepared=="+isMediaPlayerPrepared);

        if (null != mStream) {
            mStream.resume();
        }

        if (null != mMediaPlayer) {
            if (isMediaPlayerPrepared) {
                 mMediaPlayer.start();
            }
        }
    }

    /**
     * The stream is nulled before notifyAll so a blocked play task sees stream != mStream and
     * returns. Handlers are emptied before their thread quits, and the reporter closes open
     * timings with -3 and -1 before being dropped. mParam is kept, which resume(boolean) relies
     * on.
     */
    public void destroy() {
        if (null != mStream) {
            mStream.destroy();
            mStream=null;
            synchronized (TAG) {
                TAG.notifyAll();
            }
        }

        if (null != mLiveVideoHandler) {
            mLiveVideoHandler.removeCallbacksAndMessages(null);
            mLiveVideoHandler = null;
        }
        if (null != mBufferingViewHandler) {
            mBufferingViewHandler.removeCallbacksAndMessages(null);
            mBufferingViewHandler = null;
        }

        if (null != mHandlerThread) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.GONE);
            mSurfaceView = null;
            mSurfaceHolder = null;

         }
        if(null != mReporter) {
            mReporter.recordFBufferEndTime(-3);
            mReporter.recordStuckEndTime(-1);
            mReporter = null;
        }
    }

    /**
     * A live stream has no length or seeking, so these control methods report 0 or false or do
     * nothing.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Copied to a local because the poll thread calls this while the main thread may null
        // mMediaPlayer; 0 with no player, which the poll treats as not playing.
        IFSPlayer player = mMediaPlayer;
        return (null != player) ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getBufferingRate() {
        // 0 once destroy() has cleared the stream.
        return (null != mStream) ? mStream.getBufferingRate() : 0;
    }

}
