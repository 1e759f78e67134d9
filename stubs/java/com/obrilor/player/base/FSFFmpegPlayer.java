/*
 * Stands in for the native FFmpeg (soft-decoding) player: the same face over
 * android.media.MediaPlayer, events through IBsPlayerCallback.
 */
package com.obrilor.player.base;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obrilor.player.callback.FSCallback;

public class FSFFmpegPlayer extends FSBasePlayer {
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;

    public FSFFmpegPlayer(FSCallback.IBsPlayerCallback callback) {
        super(callback);
    }

    @Override
    public void play(String path, SurfaceHolder holder) throws Exception {
        release();
        mHolder = holder;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> mCallback.onPrepared());
        mPlayer.setOnCompletionListener(mp -> mCallback.onCompletion());
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> mCallback.onBufferingUpdate(percent));
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> mCallback.onVideoSizeChanged(w, h));
        mPlayer.setOnSeekCompleteListener(mp -> mCallback.onSeekComplete());
        mPlayer.setOnErrorListener((mp, what, extra) -> mCallback.onError(what, extra));
        mPlayer.setOnInfoListener((mp, what, extra) -> mCallback.onInfo(what, extra));
        mPlayer.setDataSource(path);
        mPlayer.setDisplay(holder);
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void seekTo(int position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return mPlayer == null ? 0 : mPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void changeVideoSize(int width, int height) {
        if (mHolder != null) {
            mHolder.setFixedSize(width, height);
        }
    }

    @Override
    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }
}
