package com.obrilor.player.callback;

import android.view.SurfaceHolder;

/**
 * 播放器封装层之间的接口．<br>
 */
public class FSInterfaceSet {

    /**
     * FSStrongPlayer回调异步封装层的接口
     */
    public interface IAsyncPlayer extends FSCallback.IBsPlayerCallback {

        /** 播放需要显示时取得的SurfaceHolder */
        SurfaceHolder getDisplay();

        /** 播放状态改变 */
        void onPlayState(boolean isPlaying);

        /** 寻轨到msec */
        void seekData(int msec);
    }
}
