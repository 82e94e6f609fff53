/*
 * Presents a camera settings menu whose rows open the white balance, exposure, contrast and
 * brightness screens, plus a back row. onCreate registers the activity with TachApplication and
 * wires the click of each row to onClick. The handler turns factory-restore result messages into
 * success or failure toasts. showUnconnectedMsg shows a no-device toast through DialogView.
 */
package com.evvirio.gd145.setting.camerasetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.views.DialogView;

public class CameraActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "CameraActivity";
    private LinearLayout backLayout;

    private LinearLayout whiteBalanceLayout;
    private LinearLayout exposureLayout;
    private LinearLayout contrastLayout;
    //亮度
    private LinearLayout brightnessLayout;
    private LinearLayout factoryResetLayout;
    private TachApplication tachApp;

    /**
     * Handler codes: 1 reports a factory restore that succeeded, 2 one that failed. Any other
     * value is ignored.
     */
    protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET = 1;
    protected static final int MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL = 2;

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * messages run on that thread and can show toasts directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CMD_REQ_FACTORY_RESTORE_SET:
                    Toast.makeText(CameraActivity.this, R.string.factory_reset_success, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CMD_REQ_FACTORY_RESTORE_SET_FAIL:
                    Toast.makeText(CameraActivity.this, R.string.factory_reset_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
    }

    /**
     * Every row, factory reset included, gets this activity as its listener, so all taps route
     * through the single onClick switch.
     */
    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        whiteBalanceLayout = (LinearLayout) findViewById(R.id.white_balance_layout);
        whiteBalanceLayout.setOnClickListener(this);
        exposureLayout = (LinearLayout) findViewById(R.id.exposure_layout);
        exposureLayout.setOnClickListener(this);
        contrastLayout = (LinearLayout) findViewById(R.id.contrast_layout);
        contrastLayout.setOnClickListener(this);
        brightnessLayout = (LinearLayout) findViewById(R.id.brightness_layout);
        brightnessLayout.setOnClickListener(this);
        factoryResetLayout = (LinearLayout) findViewById(R.id.factory_reset_layout);
        factoryResetLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each setting row opens its screen. A factory reset tap reaches default and does nothing.
        switch (v.getId()) {
            case R.id.back_layout:
                this.onBackPressed();
                break;
            case R.id.white_balance_layout:
                // Each setting screen starts as a new activity on top of this one, and its back
                // row returns here.
                startActivity(new Intent(this, WhiteBalanceActivity.class));
                break;
            case R.id.exposure_layout:
                startActivity(new Intent(this, ExposureActivity.class));
                break;
            case R.id.contrast_layout:
                startActivity(new Intent(this, ContrastActivity.class));
                break;
            case R.id.brightness_layout:
                startActivity(new Intent(this, BrightnessActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the no_device text as a short toast through DialogView instead of a plain Toast.
     */
    private void showUnconnectedMsg() {
        DialogView.showToast(this, this.getResources().getText(R.string.no_device), Toast.LENGTH_SHORT);
    }
}
