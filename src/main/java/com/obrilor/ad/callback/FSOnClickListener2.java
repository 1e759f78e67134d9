/*
 * Widgets that answer with a chosen list, such as FSRecommend, call the list form.
 */
package com.obrilor.ad.callback;

import java.util.List;

/**
 * 广告点击监听, 可一次点击多个广告
 */
public interface FSOnClickListener2<T> extends FSOnClickListener<T> {
    void onClick(List<T> list);
}
