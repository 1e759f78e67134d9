/*
 * A callback that is told the screen state a widget has moved to, SMALL or BIG.
 */
package com.obrilor.ad.callback;

/**
 * 广告全屏与小屏切换监听
 */
public interface FSOnScreenChangeListener {
    enum ScreenState {
        SMALL, BIG
    }

    void onStateChanged(ScreenState toState);
}
