/*
 * Shows a contrast setting as a seek bar from 0 to 8 with minus and plus rows. The main layout is
 * sized by LayoutParamsUtil using HandlerActivity's static context, which super.onCreate sets
 * before initView runs. A wake lock is held from onResume to onPause, and each resume re-enables
 * the controls. The handler keeps oldProgress as the last accepted value. On failure it re-enables
 * the controls, restores the bar and shows the code from arg1.
 */
package com.evvirio.gd145.setting.camerasetting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.LayoutParamsUtil;
import com.evvirio.gd145.utils.Log;
import com.evvirio.gd145.utils.WakeLockUtil;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ContrastActivity extends HandlerActivity implements View.OnClickListener {

    private final static String TAG = "ContrastActivity";

    private LinearLayout backLayout;

    private FrameLayout mainLayout;

    private SeekBar seek_Bar;
    /**
     * Top of the bar's range; the plus clamp in onClick uses this constant, so progress stays
     * within 0 to 8.
     */
    private final static int SEEKBAR_MAX = 8;

    private LinearLayout subtractLayout;
    private LinearLayout addLayout;
    private SurfaceView surfaceView;

    private int progress;
    /**
     * The last value the device accepted; failure messages roll the bar back to it. It starts at
     * 0.
     */
    private int oldProgress;
    private TachApplication tachApp;

    protected static final int MSG_CMD_REQ_SETTING_SUCCESS = 1;
    protected static final int MSG_CMD_REQ_SETTING_FAIL = 2;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CMD_REQ_SETTING_SUCCESS:
                    // Success only records the new position. It leaves the controls in whatever
                    // enabled state they are in.
                    oldProgress = seek_Bar.getProgress();
                    break;
                case MSG_CMD_REQ_SETTING_FAIL:
                    // Re-enables the minus row, plus row and bar before restoring oldProgress, so
                    // the user can try again after a failed set.
                    setLayoutEnabled(true);
                    seek_Bar.setProgress(oldProgress);
                    Toast.makeText(ContrastActivity.this, "Set fail" + msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrast);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
        // oldProgress is still 0 here, so the screen opens with the bar at 0.
        seek_Bar.setProgress(oldProgress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the release in onPause, so the device stays awake only while this screen is
        // in front.
        WakeLockUtil.acquire(getApplicationContext());
        setLayoutEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.release();
    }

    /**
     * 设置按钮/seekBar可操作性
     *
     * @param enabled
     */
    public void setLayoutEnabled(boolean enabled) {
        subtractLayout.setEnabled(enabled);
        addLayout.setEnabled(enabled);
        seek_Bar.setEnabled(enabled);
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        // getContext is the HandlerActivity static set in super.onCreate; initView must run after
        // that call.
        mainLayout.setLayoutParams(LayoutParamsUtil.setSDLWindowSize(getContext(), mainLayout));

        seek_Bar = (SeekBar) findViewById(R.id.seekBar);
        seek_Bar.setMax(SEEKBAR_MAX);

        subtractLayout = (LinearLayout) findViewById(R.id.subtract_layout);
        subtractLayout.setOnClickListener(this);
        addLayout = (LinearLayout) findViewById(R.id.add_layout);
        addLayout.setOnClickListener(this);
        seek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_layout:
                this.onBackPressed();
                break;
            case R.id.subtract_layout:
                // Minus steps down by one, floored at 0: from 3 the bar goes to 2, and from 0 it
                // stays 0.
                progress = seek_Bar.getProgress();
                progress--;
                if (progress < 0) {
                    progress = 0;
                }
                seek_Bar.setProgress(progress);
                Log.d(TAG, "--------" + progress);
                break;
            case R.id.add_layout:
                progress = seek_Bar.getProgress();
                progress++;
                // Example: a plus tap at 8 computes 9, clamps to SEEKBAR_MAX, and setProgress(8)
                // leaves the bar unchanged.
                if (progress > SEEKBAR_MAX) {
                    progress = SEEKBAR_MAX;
                }
                seek_Bar.setProgress(progress);
                Log.d(TAG, "--------" + progress);
                break;
            default:
                break;
        }
    }
}
