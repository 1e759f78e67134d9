/*
 * Holds IBsPlayerCallback, the MediaPlayer-style event interface of the concrete players. The
 * boolean results of onError and onInfo are what a player hands back to its engine.
 */
package com.obrilor.player.callback;

/**
 * 播放器回调．<br>
 */
public class FSCallback {

    /**
     * 底层播放器的消息回调
     */
    public interface IBsPlayerCallback {

        void onPrepared();

        void onCompletion();

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);

        void onSeekComplete();

        boolean onError(int what, int extra);

        boolean onInfo(int what, int extra);
    }
}
