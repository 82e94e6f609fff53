/*
 * Shows a screen with a back row and a row that shows or hides a list of three Wi-Fi channel
 * labels taken from string resources. onCreate registers the activity with TachApplication and
 * publishes itself and a LayoutInflater through static fields. It then builds the views, the list
 * listener and the adapter, in that order. WifiChannelAdapter makes one WifiChannelHolder per row,
 * and that holder inflates its row through the static inflater, so the inflater must be set before
 * the list draws. onDestroy clears the statics only when they still point to this instance.
 */
package com.evvirio.gd145.setting;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.common.BaseHolder;
import com.evvirio.gd145.common.MyAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends FragmentActivity implements View.OnClickListener {

    private final static String TAG = "WifiActivity";
    private LinearLayout backLayout;

    private LinearLayout changeWifiChannelLayout;

    private LinearLayout.LayoutParams paramsWeight1;
    private LinearLayout.LayoutParams paramsWeight2;

    private TextView tv_change_wifi_channel;
    private ListView wifi_listview;
    /**
     * Static so that the inner adapter's getHolder can index it. Each initData call replaces it
     * with a new list and builds a new adapter over that same list, so the two stay in step.
     */
    public static List<String> wifiChannels;

    private static WifiChannelAdapter wifiChannelAdapter;
    /**
     * WifiChannelHolder.initView reads this to inflate rows, so it must be non-null whenever the
     * list builds a row; onDestroy of the newest instance sets it back to null.
     */
    public static LayoutInflater inflater;

    public static WifiActivity wifiActivity;
    private TachApplication tachApp;

    int channel = 0;

    private static final int MSG_SCAN_RESULTS_AVAILABLE_ACTION = 0;
    private static final int MSG_WIFI_STATE_DISABLED = 1;
    private static final int MSG_WIFI_STATE_ENABLED = 2;
    private IntentFilter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);

        wifiActivity = this;
        inflater = LayoutInflater.from(this);
        // initView must run first, because initListener and initData use wifi_listview, which is
        // looked up there.
        initView();
        initListener();
        initData();

        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        changeWifiChannelLayout = (LinearLayout) findViewById(R.id.change_wifi_channel_layout);
        changeWifiChannelLayout.setOnClickListener(this);
        tv_change_wifi_channel = (TextView) findViewById(R.id.tv_change_wifi_channel);
        wifi_listview = (ListView) findViewById(R.id.wifi_list3);
        setWeight();
    }

    /**
     * Adds the labels in resource order, channel 1 to 3, so adapter position 0 shows the first
     * label. The cast to String needs each resource to be plain unstyled text, since getText
     * returns a CharSequence.
     */
    public void initData() {
        wifiChannels = new ArrayList<String>();
        wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_1));
        wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_2));
        wifiChannels.add((String) getResources().getText(R.string.change_wifi_channel_3));

        wifiChannelAdapter = new WifiChannelAdapter(wifiChannels);

        wifi_listview.setAdapter(wifiChannelAdapter);
    }

    private void initListener() {
        //注册选择监听
        wifi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getResources().getText(R.string.channel_changed);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.change_wifi_channel_layout:
                // wifi频道点击处理
                doChangeWifiChannelClick();
                break;
            default:
                break;
        }
    }

    /**
     * Builds two full-width params with zero height and weights 1 and 2. In a vertical
     * LinearLayout using both, the spare height would split one third and two thirds. This method
     * only stores them in fields; no view receives them here.
     */
    public void setWeight() {

        paramsWeight1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramsWeight1.weight = 1;
        paramsWeight2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramsWeight2.weight = 2;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paramsWeight1 != null && paramsWeight2 != null) {
            paramsWeight1 = null;
            paramsWeight2 = null;
        }
        // The statics let go of this screen unless a newer one has taken them.
        if (wifiActivity == this) {
            wifiActivity = null;
            inflater = null;
        }
    }

    /*
     *
     * Name : doChangeWifiChannelClick 处理wifi频道点击事件
     */
    public void doChangeWifiChannelClick() {
        // Only INVISIBLE counts as hidden, so any other state, GONE included, becomes INVISIBLE on
        // the next tap. INVISIBLE keeps the list's space in the layout.
        if (wifi_listview.getVisibility() == View.INVISIBLE) {
            wifi_listview.setVisibility(View.VISIBLE);
        } else {
            wifi_listview.setVisibility(View.INVISIBLE);
        }
        // Tells the list to redraw its rows after the toggle.
        wifiChannelAdapter.notifyDataSetChanged();
    }

    /**
     * getHolder reads the label from the static wifiChannels, not from the list given to the
     * constructor. initData passes that same list, so both agree.
     */
    class WifiChannelAdapter extends MyAdapter<String> {

        public WifiChannelAdapter(List<String> lists) {
            super(lists);
        }

        @Override
        public BaseHolder<String> getHolder(int position) {
            // Example: position 2 gives the change_wifi_channel_3 label; position 3 or more throws
            // IndexOutOfBoundsException.
            String info = wifiChannels.get(position);
            return new WifiChannelHolder(info);
        }
    }
}
