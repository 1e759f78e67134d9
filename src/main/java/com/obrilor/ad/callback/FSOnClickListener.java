/*
 * A generic callback that is handed the clicked item, typed by the widget's entity.
 */
package com.obrilor.ad.callback;

/**
 * 广告点击监听
 */
public interface FSOnClickListener<T> {
    void onClick(T t);
}
