/*
 * Edits six auto-shoot settings, each on a PickerView wheel. initData fills each wheel from its
 * AutoModelParamData list and then selects the value saved in SharedPreferencesUtil under a key
 * such as "pv_height", or a string-resource default when nothing is stored. Each wheel's listener
 * writes the chosen text back under the same key, so the key strings in initData and in the
 * listeners must match. initView must run before initData because initData uses the views it
 * finds.
 */
package com.evvirio.gd145.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.model.AutoModelParamData;
import com.evvirio.gd145.utils.SharedPreferencesUtil;
import com.evvirio.gd145.views.PickerView;

public class SelftimerSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SelftimerSettingActivity";
    private TachApplication tachApp;
    private LinearLayout backLayout;
    /**
     * One wheel each for auto mode, height, distance, record mode, record time and snapshot count.
     */
    private PickerView pv_auto_model, pv_height, pv_distance, pv_record_model, pv_record_time, pv_snapshot_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selftimer_setting);
        tachApp = TachApplication.getInstance();
        initView();
        initData();
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        pv_auto_model = (PickerView) findViewById(R.id.pv_auto_model);
        pv_height = (PickerView) findViewById(R.id.pv_height);
        pv_distance = (PickerView) findViewById(R.id.pv_distance);
        pv_record_model = (PickerView) findViewById(R.id.pv_record_model);
        pv_record_time = (PickerView) findViewById(R.id.pv_record_time);
        pv_snapshot_num = (PickerView) findViewById(R.id.pv_snapshot_num);

        // Each wheel has its own listener bound to its own preference key.
        pv_auto_model.setSelectListener(pv_auto_model_select_listener);
        pv_height.setSelectListener(pv_height_select_listener);
        pv_distance.setSelectListener(pv_distance_select_listener);
        pv_record_model.setSelectListener(pv_record_model_select_listener);
        pv_record_time.setSelectListener(pv_record_time_listener);
        pv_snapshot_num.setSelectListener(pv_snapshot_num_listener);
    }

    /**
     * Each wheel gets its list before its saved text is applied, so the selection is set on a
     * filled wheel.
     */
    private void initData() {

        pv_auto_model.setData(AutoModelParamData.pv_auto_model_data);
        pv_height.setData(AutoModelParamData.pv_height_data);
        pv_distance.setData(AutoModelParamData.pv_distance_data);
        pv_record_model.setData(AutoModelParamData.pv_record_model_data);
        pv_record_time.setData(AutoModelParamData.pv_record_time_data);
        pv_snapshot_num.setData(AutoModelParamData.pv_snapshot_num_data);

        // The default is a localized resource string, used only when no value is stored under the
        // key.
        String auto_model = SharedPreferencesUtil.getAutoModelParam(tachApp.getApplicationContext(), "pv_auto_model",
                getResources().getString(R.string.auto_snapshot));
        String height = SharedPreferencesUtil.getAutoModelParam(tachApp, "pv_height",
                getResources().getString(R.string.height_2));
        String distance = SharedPreferencesUtil.getAutoModelParam(tachApp, "pv_distance",
                getResources().getString(R.string.distance_2));
        String record_model = SharedPreferencesUtil.getAutoModelParam(tachApp, "pv_record_model",
                getResources().getString(R.string.record_model_fixedpoint));
        String record_time = SharedPreferencesUtil.getAutoModelParam(tachApp, "pv_record_time",
                getResources().getString(R.string.record_time_1));
        String snapshot_num = SharedPreferencesUtil.getAutoModelParam(tachApp, "pv_snapshot_num",
                getResources().getString(R.string.snapshot_num_1));
        // Applies the restored text to each wheel, in the same order as the lists were set.
        pv_auto_model.setSelectedStr(auto_model);
        pv_height.setSelectedStr(height);
        pv_distance.setSelectedStr(distance);
        pv_record_model.setSelectedStr(record_model);
        pv_record_time.setSelectedStr(record_time);
        pv_snapshot_num.setSelectedStr(snapshot_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Saves the picked text and ignores the index, so the stored value is what initData later
     * passes to setSelectedStr.
     */
    private PickerView.PickerViewSelectListener pv_auto_model_select_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            SharedPreferencesUtil.setAutoModelParam(tachApp.getApplicationContext(), "pv_auto_model", text);
        }
    };
    private PickerView.PickerViewSelectListener pv_height_select_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            SharedPreferencesUtil.setAutoModelParam(tachApp, "pv_height", text);
        }
    };
    private PickerView.PickerViewSelectListener pv_distance_select_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            SharedPreferencesUtil.setAutoModelParam(tachApp, "pv_distance", text);
        }
    };
    private PickerView.PickerViewSelectListener pv_record_model_select_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            SharedPreferencesUtil.setAutoModelParam(tachApp, "pv_record_model", text);
        }
    };
    private PickerView.PickerViewSelectListener pv_record_time_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            // Persists the record time as the displayed text, under the same key read in initData.
            SharedPreferencesUtil.setAutoModelParam(tachApp, "pv_record_time", text);

        }
    };
    private PickerView.PickerViewSelectListener pv_snapshot_num_listener = new PickerView.PickerViewSelectListener() {

        @Override
        public void onSelect(String text, int index) {
            // Persists the snapshot count the same way, keyed "pv_snapshot_num".
            SharedPreferencesUtil.setAutoModelParam(tachApp, "pv_snapshot_num", text);

        }
    };
}
