/*
 * Ad widgets share this one contract, so an ad place can hand them ads and listeners the same way
 * whatever the widget.
 */
package com.obrilor.ad.callback;

import java.util.List;

/**
 * 广告控件统一接口: 添加广告任务, 设置点击和状态监听, 销毁
 */
public interface FSAdUnifiedInterface<T> {
    boolean addTask(T entity);

    boolean addTasks(List<T> entitys);

    void setOnClickListener(FSOnClickListener<T> listener);

    void setOnStateChangeListener(FSOnStateChangeListener<T> listener);

    void destroy();
}
