package com.obrilor.ad.callback;

/**
 * 广告控件状态监听. READY: 第一个广告开始展示; CREADY: 广告内容已展示; CLOSE: 广告结束;
 * ERROR: 广告失败; STOP: 暂停; RESTART: 恢复
 */
public interface FSOnStateChangeListener<T> {
    enum State {
        READY, CREADY, CLOSE, ERROR, STOP, RESTART
    }

    void onStateChanged(T t, State state);
}
