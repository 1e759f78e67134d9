package com.obrilor.ad.callback;

/**
 * 广告计时监听: 开始, 每秒, 结束 (时间单位为秒)
 */
public interface FSOnTimerListener<T> {
    void onStart(T t);

    void onTime(T t, int time);

    void onEnd(T t, int time);
}
