/*
 * Abstract base for a live-stream view, declaring screen-mode, lock and playback operations that
 * subclasses implement. newInstance is an instance method that always returns a LiveViewImpl, and
 * LiveParam carries the identifiers a play request needs.
 */
package com.obrilor.video.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class LiveView extends FrameLayout {
    public LiveView(Context context) {
        super(context);
    }

    public LiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public LiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveView newInstance(Context context) {
        return new LiveViewImpl(context);
    }

    /**
     * Combines the cover views' callbacks with onBack, so one listener receives them all.
     */
    public interface OnLiveViewCallback extends LiveCoverView.OnChangeScreenModeCallback,
            LiveSmallScreenCoverView.OnBackCallback,
            LiveFullScreenCoverView.OnChangeScreenLockedStateCallback {
        public void onBack();

    }

    /**
     * LiveVideoView builds its reporter from liveInfohash and liveMediaID and passes the whole
     * object to LiveStream.
     */
    public static class LiveParam {
        public String liveChannelCode = null;
        public String liveMediaID = null;
        public String liveMeidaName = null;
        public String liveInfohash = null;
    }

    public abstract void setScreenMode(boolean fullscreen);
    public abstract boolean isScreenLocked();
    public abstract void setOnLiveViewCallback(OnLiveViewCallback liveViewCallback);

    public abstract void play(LiveView.LiveParam param);
    public abstract void pause();
    public abstract void resume();
    public abstract void destroy();
}
