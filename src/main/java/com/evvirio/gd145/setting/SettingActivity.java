/*
 * Main settings menu. It routes taps on its rows to the camera, Wi-Fi, self-timer and help
 * screens, and toggles a thumbnail switch. The switch state is the isThumbOpened field on the
 * TachApplication singleton, so it outlives this screen. The image shows that flag when the screen
 * is built and after every tap. The help row is hidden when the app name contains "CS".
 */
package com.evvirio.gd145.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.setting.camerasetting.CameraActivity;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    private TachApplication tachApp;
    private LinearLayout backLayout;
    private LinearLayout helpLayout;

    private ImageView mIvThumb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initView();
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        helpLayout = (LinearLayout) findViewById(R.id.help_layout);
        helpLayout.setOnClickListener(this);
        // GONE removes the row from the layout, so its click case cannot be reached in that build.
        if (this.getString(R.string.app_name).contains("CS")) {
            helpLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.camera_layout).setOnClickListener(this);
        findViewById(R.id.wifi_layout).setOnClickListener(this);
        findViewById(R.id.selftimer_setting_layout).setOnClickListener(this);
        mIvThumb = (ImageView)findViewById(R.id.iv_setting_thumb);
        mIvThumb.setOnClickListener(this);
        // Shows the switch in the state already held by the application, which may have been
        // changed on an earlier visit.
        switchImage(mIvThumb,tachApp.isThumbOpened);
    }

    /**
     * true selects the switch_on drawable and false selects switch_off.
     */
    private void switchImage(ImageView view,boolean isOn){
        view.setImageResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.camera_layout:
            startActivity(new Intent(SettingActivity.this, CameraActivity.class));
            break;
        case R.id.wifi_layout:
            startActivity(new Intent(SettingActivity.this, WifiActivity.class));
            break;

        case R.id.selftimer_setting_layout:
            startActivity(new Intent(SettingActivity.this, SelftimerSettingActivity.class));
            break;
        case R.id.help_layout:
            startActivity(new Intent(SettingActivity.this, HelpActivity.class));
            break;
        case R.id.iv_setting_thumb:
            // Flips the shared flag, then redraws. For example, false becomes true and the image
            // changes to switch_on.
            tachApp.isThumbOpened = !tachApp.isThumbOpened;
            switchImage(mIvThumb, tachApp.isThumbOpened);
            break;
        default:
            break;
        }

    }

}
