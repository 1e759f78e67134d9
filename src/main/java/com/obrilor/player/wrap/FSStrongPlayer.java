/*
 * Wraps one player at a time. It tries a MediaPlayer-backed HardPlayer first and switches to
 * FSFFmpegPlayer if that throws while being set up. Both players report through mEvents, which
 * seeks to the start position on prepare, tracks errors and play state, and forwards everything to
 * the IAsyncPlayer callback. Transport calls go to the current player and report the resulting
 * play state. Before play or after release, these calls do nothing or return 0 or false.
 */
package com.obrilor.player.wrap;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obrilor.player.base.FSBasePlayer;
import com.obrilor.player.base.FSFFmpegPlayer;
import com.obrilor.player.callback.FSCallback;
import com.obrilor.player.callback.FSInterfaceSet;
import com.obrilor.video.logger.FSLogcat;

/**
 * 播放器：先用系统的硬解码播放器(MediaPlayer)，它不能打开数据源时改用软解码播放器FSFFmpegPlayer。
 * 由FSAsyncPlayer在其工作线程上调用，消息通过IAsyncPlayer回调。
 */
public class FSStrongPlayer {

    /**日志标记*/
    private static final String TAG = "FSStrongPlayer";

    /**
     * Gets the forwarded events, supplies the default display and is told about each seek.
     */
    private FSInterfaceSet.IAsyncPlayer mCallback;

    /**当前的播放器，硬解码或软解码*/
    private FSBasePlayer mPlayer;

    /**
     * Set when the fallback player is chosen, and reset at each play.
     */
    private boolean mIsSoftPlayer = false;

    /**
     * Volatile because onError writes it on whichever thread delivers engine events, while isError
     * may be read on another thread.
     */
    private volatile boolean mIsError = false;

    /**准备好后寻轨到的位置*/
    private int mHistoryLoc = 0;

    public FSStrongPlayer(FSInterfaceSet.IAsyncPlayer callback) {
        mCallback = callback;
    }

    /**
     * 准备播放path，准备好后寻轨到historyLoc并回调onPrepared。两种播放器都不能打开时抛出异常
     */
    public void play(String path, SurfaceHolder holder, int historyLoc) throws Exception {
        // The previous player is released first, so only one engine holds the display at a time.
        release();
        mIsError = false;
        mHistoryLoc = historyLoc;
        if (holder == null) {
            // Without a holder from the caller, the callback's display is used.
            holder = mCallback.getDisplay();
        }
        mIsSoftPlayer = false;
        mPlayer = new HardPlayer(mEvents);
        try {
            mPlayer.play(path, holder);
        } catch (Exception e) {
            FSLogcat.w(TAG, "hard player cannot play " + path + ": " + e);
            // Frees the hard player's MediaPlayer before it is replaced.
            release();
            mIsSoftPlayer = true;
            mPlayer = new FSFFmpegPlayer(mEvents);
            mPlayer.play(path, holder);
        }
    }

    public void seekTo(int position) {
        // The data source is told first, so it can serve data from the new position before the
        // engine asks for it.
        mCallback.seekData(position);
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
            // Start is the only call that reports play state true; pause, stop, completion and
            // error all report false.
            mCallback.onPlayState(true);
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
            mCallback.onPlayState(false);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mCallback.onPlayState(false);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            // Set to null so later calls do nothing. mIsError and mIsSoftPlayer keep their values
            // until the next play.
            mPlayer = null;
        }
    }

    public void changeVideoSize(int width, int height) {
        if (mPlayer != null) {
            mPlayer.changeVideoSize(width, height);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    public int getCurrentPosition() {
        // Returns 0 when there is no player.
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isError() {
        return mIsError;
    }

    public boolean isSoftPlayer() {
        return mIsSoftPlayer;
    }

    /**两种播放器共用的消息回调*/
    private FSCallback.IBsPlayerCallback mEvents = new FSCallback.IBsPlayerCallback() {

        @Override
        public void onPrepared() {
            // A historyLoc of 0 or less starts from the beginning. Otherwise the engine seeks
            // before onPrepared is passed on; for MediaPlayer, 90000 means 90 s. This seek goes
            // straight to the engine and skips seekData.
            if (mHistoryLoc > 0 && mPlayer != null) {
                mPlayer.seekTo(mHistoryLoc);
            }
            mCallback.onPrepared();
        }

        @Override
        public void onCompletion() {
            // Play state is reported false before the completion itself.
            mCallback.onPlayState(false);
            mCallback.onCompletion();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            mCallback.onBufferingUpdate(percent);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onSeekComplete() {
            mCallback.onSeekComplete();
        }

        @Override
        public boolean onError(int what, int extra) {
            // The flag is set before the callback runs, so isError already returns true inside it.
            mIsError = true;
            mCallback.onPlayState(false);
            // The result goes back to the engine. For MediaPlayer, false makes it call
            // onCompletion as well.
            return mCallback.onError(what, extra);
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return mCallback.onInfo(what, extra);
        }
    };

    /**
     * 系统硬解码播放器
     */
    private static class HardPlayer extends FSBasePlayer implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        /**
         * One MediaPlayer per HardPlayer; after release it cannot be used again, so play creates a
         * new HardPlayer.
         */
        private MediaPlayer mMediaPlayer = new MediaPlayer();
        private SurfaceHolder mHolder;

        HardPlayer(FSCallback.IBsPlayerCallback callback) {
            super(callback);
        }

        @Override
        public void play(String path, SurfaceHolder holder) throws Exception {
            // Kept for changeVideoSize, which resizes the surface.
            mHolder = holder;
            // The listeners are set before the data source and preparation, so no event from
            // preparing is missed.
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once. Readiness arrives through onPrepared, and preparation failures come
            // through onError rather than as exceptions.
            mMediaPlayer.prepareAsync();
        }

        @Override
        public void start() {
            mMediaPlayer.start();
        }

        @Override
        public void pause() {
            mMediaPlayer.pause();
        }

        @Override
        public void stop() {
            mMediaPlayer.stop();
        }

        @Override
        public void release() {
            mMediaPlayer.release();
        }

        @Override
        public void seekTo(int position) {
            mMediaPlayer.seekTo(position);
        }

        @Override
        public int getCurrentPosition() {
            try {
                // MediaPlayer throws IllegalStateException in states where the call is not
                // allowed, such as after release; 0 is returned instead.
                return mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }

        @Override
        public int getDuration() {
            try {
                return mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                return 0;
            }
        }

        @Override
        public boolean isPlaying() {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            mHolder = holder;
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void changeVideoSize(int width, int height) {
            if (mHolder != null) {
                // Sets the surface buffer to the given size; without a holder, the call does
                // nothing.
                mHolder.setFixedSize(width, height);
            }
        }

        @Override
        public int getVideoWidth() {
            return mMediaPlayer.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mMediaPlayer.getVideoHeight();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // mCallback here is FSStrongPlayer's mEvents, so every engine event passes through its
            // handling first.
            mCallback.onPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mCallback.onCompletion();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCallback.onBufferingUpdate(percent);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mCallback.onSeekComplete();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return mCallback.onError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return mCallback.onInfo(what, extra);
        }
    }
}
