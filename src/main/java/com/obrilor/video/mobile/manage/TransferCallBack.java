/*
 * Groups callback interfaces; PlayCallback delivers the engine's play URL for an info hash.
 */
package com.obrilor.video.mobile.manage;

/**
 * p2p任务的回调接口
 */
public class TransferCallBack {

    /**
     * 播放任务的回调：p2p引擎准备好播放地址后调用
     */
    public interface PlayCallback {
        void onRecievePlayURL(String infoHash, String url);
    }
}
