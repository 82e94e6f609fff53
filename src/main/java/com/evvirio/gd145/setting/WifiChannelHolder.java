/*
 * Binds one Wi-Fi channel label to a row view. initView inflates item_wifi_channel through
 * WifiActivity's static inflater and keeps its TextView, and refreshView writes the given text
 * into it, so initView must run before refreshView.
 */
package com.evvirio.gd145.setting;

import android.view.View;
import android.widget.TextView;

import com.evvirio.gd145.R;
import com.evvirio.gd145.common.BaseHolder;

public class WifiChannelHolder extends BaseHolder<String> {
    private String wifiChannelStr;

    private TextView wifiChannelTV;

    public WifiChannelHolder(String info) {
        this.wifiChannelStr = info;
    }

    @Override
    public View initView() {
        View view = WifiActivity.inflater.inflate(R.layout.item_wifi_channel, null);
        wifiChannelTV = (TextView) view.findViewById(R.id.tv_wifi_channel);
        return view;
    }

    @Override
    public void refreshView(String data) {
        wifiChannelTV.setText(data);
    }

}
