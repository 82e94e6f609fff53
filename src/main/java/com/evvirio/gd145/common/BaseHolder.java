package com.evvirio.gd145.common;

import android.view.View;

/**
 * One list row: builds its view once and redraws it from the data given.
 */
public abstract class BaseHolder<T> {
    private final View rootView;

    public BaseHolder() {
        rootView = initView();
        rootView.setTag(this);
    }

    public abstract View initView();

    public abstract void refreshView(T data);

    public View getRootView() {
        return rootView;
    }

    public void setData(T data) {
        refreshView(data);
    }
}
