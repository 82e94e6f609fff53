package com.evvirio.gd145.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows are BaseHolders: a row view is reused with its holder, and each call
 * fills it with the item at its position.
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    private final List<T> lists;

    public MyAdapter(List<T> lists) {
        this.lists = lists;
    }

    public abstract BaseHolder<T> getHolder(int position);

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder = convertView == null ? getHolder(position) : (BaseHolder<T>) convertView.getTag();
        holder.setData(getItem(position));
        return holder.getRootView();
    }
}
