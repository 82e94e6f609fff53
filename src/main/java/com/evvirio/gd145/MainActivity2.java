/*
 * Runs the main flight screen: it shows the live camera stream, turns on-screen sticks, phone tilt
 * and buttons into flight-control values, and handles photo, video and hand-gesture capture. The
 * SDK is connected in onCreate and again in onResume. Its connection callback opens video and
 * starts a timer that sends FlyData's current control packet every 50 ms. The stick, sensor and
 * button handlers only write into FlyData's static fields and the trim statics, and that timer
 * reads them. Work that arrives from SDK or timer callbacks is posted to a shared Handler so that
 * views change on its thread.
 */
package com.evvirio.gd145;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLRGBView;
import alranix.ufo.sdk.view.UPHandView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.common.GravitySensor;
import com.evvirio.gd145.fragments.NotificationYesFragment;
import com.evvirio.gd145.gallery.GalleryActivity;
import com.evvirio.gd145.listeners.GravitySensorListenerImp;
import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.setting.PdfActivity;
import com.evvirio.gd145.setting.SelftimerSettingActivity;
import com.evvirio.gd145.setting.SettingActivity;
import com.evvirio.gd145.utils.AnimUtil;
import com.evvirio.gd145.utils.DLog;
import com.evvirio.gd145.utils.Log;
import com.evvirio.gd145.utils.PermissionUtil;
import com.evvirio.gd145.utils.ViewUtil;
import com.evvirio.gd145.utils.WakeLockUtil;
import com.evvirio.gd145.views.DelayBgView;
import com.evvirio.gd145.views.Rudder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ufo.module.util.CFGravitySensor;
import ufo.module.view.CFRudder;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MainActivity2 extends AppCompatActivity implements View.OnClickListener, UFOSDK.UFOSDKTimeAliveCallback, UFOSDK.UFOSDKCallback, UFOSDK.UFOSDKStateEventCallback, CFRudder.CFRudderCallback, CFGravitySensor.GravitySensorCallback, UPHandView.UPHandTrackCallback, UPHandView.UPHandSignalCallback {
    private static final String TAG = "MainActivity";
    /**
     * Set in onCreate and used by startRecordUI to get the record animation; it stays pointing at
     * the last activity created.
     */
    public static MainActivity2 mainActivity;
    /**
     * Trim values that setElevatorInching and setFlapsInching move in steps of 2 within 14..114.
     * 64 is the middle of that range, and initFlyData resets both to it.
     */
    public static int elevatorInching = 64;
    public static int flapsInching = 64;
    /**
     * These three codes are compared with msg.what in onStateEvent.
     */
    public static final short C_PHONE_SNAPSHOT = (short) 0x8f51; // 相机拍摄信号控制
    public static final short C_PHONE_RECORD = (short) 0x8f52; // 相机录像信号控制
    public static final short C_BATTERY = (short) 0x8f37;// 电量信号

    private UFOSDK mSDK;
    protected RelativeLayout mainLayout; //  父布局
    private GLRGBView mSurfaceView; // 视频显示处
    private RelativeLayout holdLayout;
    private RelativeLayout top_layout;
    private LinearLayout cameraLayout;
    private LinearLayout recordLayout;
    private LinearLayout galleryLayout;
    private LinearLayout settingLayout;
    private DelayBgView record_delay_bg_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "main 2 onCreate():");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mainActivity = this;

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        PermissionUtil.verifyStoragePermissions(this);

        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);

        initViews();
        setListener();
        initFlyData();
        initSDK();

        // The sensor is only created here; it starts delivering tilt once onGsensorCtrlClick calls
        // register.
        mGravitySensor = new GravitySensor(this);
        mGravitySensor.setOnSensorListener(new GravitySensorListenerImp(screenWidth, screenHeight));
        rocker.setRudderListener(new RudderListenerImp());
    }

    /**
     * Registers this activity for data, state-event and keep-alive callbacks before connect, so
     * that connectStateChange, onVideoData, onStateEvent and onAliveTimeout reach it. The
     * directory name passed here is the same folder that onPause asks the media scanner to scan.
     */
    private void initSDK() {
        mSDK = UFOSDK.shareInstance();
        mSDK.setVideoFromUDP(true);
        mSDK.setSDKCallback(this);
        mSDK.setSDKStateEventCallback(this);
        mSDK.setSDKTimeAliveCallback(this);
        mSDK.setFileDirectory("AT96");
        mSDK.setUser("YOUR_USER");
        mSDK.setPwd("YOUR_PASSWORD");
        mSDK.connect(this);
    }

    private int screenWidth;
    private int screenHeight;
    private LinearLayout thumbnail_layout;
    private ImageView thumbnail_iv;
    private ImageView record_img;
    private ImageView iv_stop_record;
    private TextView tv_record_time;
    private ImageView iv_red_circle;
    private LinearLayout ll_root_record;
    private ImageView iv_snapshot;

    private Rudder rocker;

    private ImageView iv_left_rudder;
    private ImageView iv_right_rudder;

    private LinearLayout ll_mode;

    /**
     * Looks up every view once and keeps it in a field. It also sizes and places the two rudder
     * images from screenWidth and screenHeight, so it must run after onCreate has read the display
     * metrics.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        holdLayout = (RelativeLayout) findViewById(R.id.hold_layout);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        ll_left_root = (LinearLayout) findViewById(R.id.ll_left_root);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        ll_center_layout = (RelativeLayout) findViewById(R.id.ll_center_layout);
        ll_root_record = (LinearLayout) findViewById(R.id.ll_root_record);
        mSurfaceView = (GLRGBView) findViewById(R.id.surfaceview);

        // The track view receives both hand callbacks. Whether it is VISIBLE decides, in
        // onVideoData, if frames go to hand detection at all.
        mTrackView = (UPHandView) findViewById(R.id.track_view);
        mTrackView.setTipColor(Color.GRAY);
        mTrackView.setThreshold(0.02f);
        mTrackView.setSignalCallback(this);
        mTrackView.setTrackCallback(this);

        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
        record_img = (ImageView) findViewById(R.id.record_img);
        iv_stop_record = (ImageView) findViewById(R.id.iv_stop_record);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        iv_red_circle = (ImageView) findViewById(R.id.iv_red_circle);
        rocker = (Rudder) findViewById(R.id.rocker);

        iv_left_rudder = (ImageView) findViewById(R.id.iv_left_rudder);
        iv_right_rudder = (ImageView) findViewById(R.id.iv_right_rudder);

        // Each rudder image is a square with a side of 280/960 of the screen width. On a 1920x1080
        // screen that is 560 px, with a left margin of 144 px for the left image and 1220 px for
        // the right one.
        RelativeLayout.LayoutParams leftRudderParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        leftRudderParams.width = screenWidth * 280 / 960;
        leftRudderParams.height = screenWidth * 280 / 960;
        leftRudderParams.leftMargin = screenWidth * 72 / 960;
        // Centres the image vertically with a 50 px downward bias; with a 1080 px height and a 560
        // px side, (1080 - 560 + 50) / 2 = 285.
        leftRudderParams.topMargin = (screenHeight - leftRudderParams.height + 50) / 2;
        iv_left_rudder.setLayoutParams(leftRudderParams);

        RelativeLayout.LayoutParams rightRudderParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        rightRudderParams.width = screenWidth * 280 / 960;
        rightRudderParams.height = screenWidth * 280 / 960;
        rightRudderParams.leftMargin = screenWidth * 610 / 960;
        rightRudderParams.topMargin = (screenHeight - rightRudderParams.height + 50) / 2;
        iv_right_rudder.setLayoutParams(rightRudderParams);

        ll_mode = (LinearLayout) findViewById(R.id.mode_layout);
        iv_rocker_ctrl = (ImageView) findViewById(R.id.iv_rocker_ctrl);
        iv_gsensor = (ImageView) findViewById(R.id.iv_gsensor);
        iv_snapshot = (ImageView) findViewById(R.id.camera_img);
        iv_headless = (ImageView) findViewById(R.id.iv_headless);
        iv_takeoff = (ImageView) findViewById(R.id.iv_takeoff);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        iv_turnback = (ImageView) findViewById(R.id.iv_turn_back);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        back_img = (ImageView) findViewById(R.id.btn_back);
        zero_top_img = (ImageView) findViewById(R.id.zero_top_img);
        zero_bottom_img = (ImageView) findViewById(R.id.zero_bottom_img);
        zero_left_img = (ImageView) findViewById(R.id.zero_left_img);
        zero_right_img = (ImageView) findViewById(R.id.zero_right_img);
        thumbnail_layout = (LinearLayout) findViewById(R.id.thumbnail_layout);
        thumbnail_iv = (ImageView) findViewById(R.id.thumbnail_iv);
    }


    private RelativeLayout ll_center_layout;
    private ImageView iv_rocker_ctrl;
    private ImageView iv_gsensor;
    private ImageView iv_headless;
    private ImageView iv_takeoff;
    private ImageView iv_battery;
    private ImageView iv_turnback;
    private ImageView iv_speed;
    private ImageView iv_wifi;
    private ImageView back_img;
    private ImageView zero_top_img;
    private ImageView zero_bottom_img;
    private ImageView zero_left_img;
    private ImageView zero_right_img;
    private RelativeLayout bottom_layout;
    private LinearLayout ll_left_root;

    /**
     * Only the views listed here reach onClick; the other cases in onClick fire only if a view
     * with that id gets this listener elsewhere.
     */
    private void setListener() {
        record_img.setOnClickListener(this);
        iv_snapshot.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        iv_rocker_ctrl.setOnClickListener(this);
        iv_gsensor.setOnClickListener(this);
        iv_headless.setOnClickListener(this);
        iv_takeoff.setOnClickListener(this);
        iv_turnback.setOnClickListener(this);
        iv_speed.setOnClickListener(this);
        zero_top_img.setOnClickListener(this);
        zero_bottom_img.setOnClickListener(this);
        zero_left_img.setOnClickListener(this);
        zero_right_img.setOnClickListener(this);
        iv_stop_record.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "lifecycle onResume...");
        mSurfaceView.onResume();
        mVisible = true;
        WakeLockUtil.acquire(this); // 唤醒常亮
        if (mSDK.isConnected()) {
            mSDK.openVideo(3, mSurfaceView);
            handOpenClose();
        } else {
            mSDK.connect(this);
        }
    }

    /**
     * Syncs the track view with the application's isThumbOpened flag. Detection is enabled only on
     * the change from GONE, so repeated calls do not re-enable it. Hiding the view also stops
     * onVideoData from feeding it frames.
     */
    private void handOpenClose() {
        if (TachApplication.getInstance().isThumbOpened) {
            if (mTrackView.getVisibility() == View.GONE) {
                openTrack();
                mTrackView.setVisibility(View.VISIBLE);
            }
        } else {
            mTrackView.setVisibility(View.GONE);
            closeTrack();
        }
    }

    /**
     * Places the thumbnail box below top_layout, a quarter of the left column's width in from the
     * left. Its width is 1.5 times the record button's width plus 30, at a 16:9 ratio: a 100 px
     * record button gives 180 x 101 px. The layouts must already be measured, or the widths read
     * as 0.
     */
    public void showThumbnail(String path) {
        thumbnail_iv.setBackgroundColor(getResources().getColor(R.color.white));
        thumbnail_iv.setPadding(3, 3, 3, 3);
        thumbnail_iv.setImageURI(Uri.fromFile(new File(path)));
        int thumbnailMargin = 30;
        int recordLeft = recordLayout.getLeft();
        int leftMargin = ll_left_root.getWidth() / 4;
        int topMargin = top_layout.getBottom();
        int recordWidth = recordLayout.getRight() - recordLeft;
        int boxWidth = recordWidth + recordWidth / 2 + thumbnailMargin;
        int boxHeight = boxWidth * 9 / 16;
        ViewUtil.setViewSizeAndPosition(thumbnail_layout, leftMargin, topMargin, boxWidth, boxHeight);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: // 暂时没用
                onBackPressed();
                break;
            case R.id.setting_layout:
                // Which settings screen opens depends on the application's isAutoMode flag.
                if (tachApp.isAutoMode) {
                    startActivity(new Intent(this, SelftimerSettingActivity.class));
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;
            case R.id.gallery_layout:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.help_layout: // 内部没用
                Intent intent = new Intent(this, PdfActivity.class);
                intent.putExtra("pdf.filename", "guide.pdf"); // 快速指南
                intent.putExtra("title.name", getString(R.string.quick_start_guide));
                startActivity(intent);
                break;
            case R.id.camera_img: // 拍照
                onSnapshotClick();
                break;
            case R.id.record_img: // 录像
                startRecordClick();
                break;
            case R.id.iv_stop_record:
                stopRecordClick();
                break;
            case R.id.iv_rocker_ctrl: // 摇杆控制
                onRockerCtrlClick();
                break;
            case R.id.iv_gsensor: // 重力感应
                onGsensorCtrlClick();
                break;
            case R.id.iv_headless: // 无头模式
                onHeadlessClick();
                break;
            case R.id.iv_takeoff: // 起飞、降落
                onTakeoffClick();
                break;
            case R.id.iv_turn_back:
                onTurnbackClick();
                break;
            case R.id.zero_top_img: // 升降 +
                setElevatorInching(true);
                break;
            case R.id.zero_bottom_img: // 升降 -
                setElevatorInching(false);
                break;
            case R.id.zero_left_img: // 左右 -
                setFlapsInching(false);
                break;
            case R.id.zero_right_img: // 左右 +
                setFlapsInching(true);
                break;
            case R.id.iv_speed:
                onSpeedClick();
                break;
            default:
                break;
        }
    }

    private boolean isHeadless = false;

    /**
     * Flips headless mode and sets or clears the matching bit in FlyData, which the control timer
     * sends from its next packet on.
     */
    private void onHeadlessClick() {
        isHeadless = !isHeadless;
        if (isHeadless) {
            iv_headless.setImageResource(R.drawable.rd_headless_sel);
            FlyData.setHeadless();
        } else {
            iv_headless.setImageResource(R.drawable.rd_headless);
            FlyData.clearHeadless();
        }
    }

    private boolean isRockerCtrlOn = false; // 摇杆控制

    /**
     * Turning stick control on shows the rocker, resets trims and FlyData, and unlocks control.
     * Turning it off also ends G-sensor mode if it is active, because G-sensor mode can only be
     * entered while stick control is on.
     */
    private void onRockerCtrlClick() {
        isRockerCtrlOn = !isRockerCtrlOn;
        if (isRockerCtrlOn) {
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl_sel);
            rocker.setVisibility(View.VISIBLE);
            ll_center_layout.setVisibility(View.VISIBLE);
            initFlyData();
            isLockControl = false;
        } else {
            if (tachApp.isGSensorOn) {
                iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
                // Recentres the right rocker and puts rudderData[1] and [2] back to 128, so no
                // tilt value is left in the packet after the sensor stops.
                Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
                Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
                FlyData.rudderData[1] = FlyData.rudderData[2] = 128;
                mGravitySensor.unregister();
                tachApp.isGSensorOn = false;
            }
            isLockControl = true;
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl);
            rocker.setVisibility(View.INVISIBLE);
            ll_center_layout.setVisibility(View.INVISIBLE);
        }
    }

    private GravitySensor mGravitySensor;

    /**
     * Ignored while stick control is off. Enabling registers the sensor and resets FlyData.
     * Disabling recentres the right stick and the two values the sensor drove, as in
     * onRockerCtrlClick.
     */
    private void onGsensorCtrlClick() {
        if (!isRockerCtrlOn) {
            return;
        }
        tachApp.isGSensorOn = !tachApp.isGSensorOn;
        if (tachApp.isGSensorOn) {
            iv_gsensor.setImageResource(R.drawable.rd_g_sensor_sel);
            mGravitySensor.register();
            rocker.setVisibility(View.VISIBLE);
            ll_center_layout.setVisibility(View.VISIBLE);
            initFlyData();
            isLockControl = false;
        } else {
            iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
            Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
            Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
            FlyData.rudderData[1] = FlyData.rudderData[2] = 128;
            mGravitySensor.unregister();
        }

    }

    /**
     * Only unregisters the sensor and resets the icon; callers clear tachApp.isGSensorOn
     * themselves.
     */
    private void stopGsensor() {
        if (mGravitySensor != null) mGravitySensor.unregister();
        iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
    }


    /**
     * Static and public so other classes can read it; it is true at start and whenever stick
     * control is switched off.
     */
    public static boolean isLockControl = true;


    /**
     * Resets both trims to 64 and FlyData to its initial state; it runs at start-up and each time
     * stick or G-sensor control is switched on.
     */
    private void initFlyData() {
        flapsInching = 64;
        elevatorInching = 64;
        FlyData.init();
    }

    /**
     * A single player created on first use and kept in a static field, so every snapshot reuses it
     * instead of building a new one.
     */
    public static MediaPlayer mediaPlayer = null;

    /**
     * Recording starts only while video is open, and a second tap while recording does nothing.
     * Without video a notice dialog is shown instead.
     */
    private void startRecordClick() {
        if (mSDK.isVideoOpened()) {
            if (!mSDK.isRecordOpened()) {
                mSDK.openRecord();
                startRecordUI();
            }
        } else {
            NotificationYesFragment fragment = new NotificationYesFragment();
            fragment.setContent(R.string.no_capture_of_not_previewing);
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            fragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * Resets the elapsed seconds that onAliveTimeout counts and mRecordRunnable displays. It then
     * shows the recording panel with a blinking red circle.
     */
    private void startRecordUI() {
        mTimeSec = 0;
        tv_record_time.setText("00:00");

        recordLayout.getLeft();
        record_img.getBottom();
        // The panel width is 1.5 times (record layout's right edge + 40), at half that height: a
        // right edge of 200 gives 240 + 120 = 360 by 180 px, placed at x = -20, y = 0.
        int width = recordLayout.getRight() + 40;
        int add_width = width / 2;
        width = width + add_width;
        ll_root_record.setVisibility(View.VISIBLE);
        iv_stop_record.setVisibility(View.VISIBLE);

        ViewUtil.setViewSizeAndPosition(ll_root_record, -20, 0, width, (int) (width * 0.5));

        iv_red_circle.setAnimation(AnimUtil.getInstance(mainActivity).getRecordAnim());
    }

    /**
     * Only hides the recording UI; closing the SDK recording is done by stopRecordClick.
     */
    private void stopRecordUI() {
        iv_red_circle.clearAnimation();
        ll_root_record.setVisibility(View.INVISIBLE);
        iv_stop_record.setVisibility(View.INVISIBLE);
        record_img.setImageResource(R.drawable.rd_record);
    }

    /**
     * Closes the SDK recording only if one is open, but always resets the UI, so it can also be
     * used after a dropped link.
     */
    private void stopRecordClick() {
        if (mSDK.isRecordOpened()) {
            mSDK.closeRecord();
        }
        stopRecordUI();
    }

    /**
     * The sound and icon blink run only when the SDK reports the snapshot succeeded; without video
     * a notice dialog is shown instead.
     */
    private void onSnapshotClick() {
        if (mSDK.isVideoOpened()) {
            boolean success = mSDK.snapshot();
            if (success) {
                playSnapshotSound();
            }
        } else {
            NotificationYesFragment fragment = new NotificationYesFragment();
            fragment.setContent(R.string.no_capture_of_not_previewing);
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            fragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * Sets the takeoff/landing bit as a pulse: it is cleared 400 ms later, so the 50 ms control
     * timer sends it in about eight packets.
     */
    private void onTakeoffClick() {
        FlyData.setTakeoffLanding();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearTakeoffLanding();
            }
        }, 400);
    }

    /**
     * Same pulse pattern as takeoff: the scram bit is held for 400 ms and then cleared.
     */
    public void onScramClick(View view) {
        FlyData.setScram();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearScram();
            }
        }, 400);
    }

    /**
     * The return bit is held for 500 ms, which is about ten control packets.
     */
    private void onTurnbackClick() {
        FlyData.setTurnback();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearTurnback();
            }
        }, 500);
    }


    /**
     * Created with the looper of the thread that loads this class. Every deferred step, and every
     * UI update posted from SDK callbacks, runs on that thread.
     */
    private static Handler delayHandler = new Handler();

    /**
     * While true, onRightRocker turns it off as soon as the right stick moves more than 5 from
     * centre on either axis.
     */
    public static boolean isRollOn = false;
    /**
     * Lower and upper limits for both trims; 64 sits midway between 14 and 114.
     */
    private int INCHING_MAX = 114;
    private int INCHING_MIN = 14;

    /**
     * Moves the pitch trim by 2 and clamps it: from 112 one press up gives 114, and a further
     * press stays at 114. From 16 one press down gives 14.
     */
    public void setElevatorInching(boolean added) {
        if (added) {
            elevatorInching = (elevatorInching + 2) <= INCHING_MAX ? (elevatorInching + 2) : INCHING_MAX;
        } else {
            elevatorInching = (elevatorInching - 2) >= INCHING_MIN ? (elevatorInching - 2) : INCHING_MIN;

        }
        FlyData.pitchTrim_Portrait = elevatorInching;
    }

    /**
     * Same stepping and clamping as the pitch trim, written to FlyData's roll trim.
     */
    public void setFlapsInching(boolean added) {
        if (added) {
            flapsInching = (flapsInching + 2) <= INCHING_MAX ? (flapsInching + 2) : INCHING_MAX;
        } else {
            flapsInching = (flapsInching - 2) >= INCHING_MIN ? (flapsInching - 2) : INCHING_MIN;
        }
        FlyData.rollTrim_Landscape = flapsInching;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "lifecycle onPause...");
        mSDK.closeVideo();
        mSurfaceView.onPause();
        mVisible = false;
        WakeLockUtil.release();

        // Asks the platform media scanner to index the capture folder, so photos and videos taken
        // here show up in other apps.
        File file = new File("/mnt/sdcard/AT96");
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * True from onResume to onPause; SDK callbacks read it to decide whether to draw frames and
     * whether to reconnect.
     */
    public boolean mVisible;
    private TachApplication tachApp;

    @Override
    protected void onDestroy() {
        mSDK.disconnect();
        mTrackView.nativeHandDestroy();
        super.onDestroy();
    }

    @Override
    public void connectStateChange(boolean connected) {
        if (connected) {
            mSDK.openVideo(3, mSurfaceView);
            if (mSurfaceView.getVisibility() == View.GONE) {
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            startCtrlTimer();
            handOpenClose();
        } else {
            if (mVisible) {
                // Only posts an icon update when the level actually changes, so repeated
                // disconnects do not redraw it.
                if (wifi_level != 0) {
                    wifi_level = 0;
                    delayHandler.post(mWifiRunnable);
                }
                // Retries after 1.5 s, and only if the screen is still visible at that time. A
                // failed retry leads back here, so retries repeat every 1.5 s until a connect
                // succeeds or onPause runs.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVisible) {
                            mSDK.connect(MainActivity2.this);
                        }
                    }
                }, 1500);
                // Stopping goes through the Handler because stopRecordClick changes views.
                if (mSDK.isRecordOpened()) {
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecordClick();
                        }
                    });
                }
            }
            // Runs for every disconnect, visible or not, so no control packets are sent without a
            // link.
            stopCtrlTimer();
        }
    }

    @Override
    public void onStateEvent(Message msg) {
        Log.e("tag: ", "" + msg.what);
        switch (msg.what) {
            case C_PHONE_SNAPSHOT:
                takeSnapshot();
                break;
            case C_PHONE_RECORD:
                if (msg.arg1 == 1) {
                    startRecordUI();
                } else {
                    stopRecordUI();
                }
                break;
            case C_BATTERY:
                // The level is the byte at index 5 of the payload. The icon is redrawn only when
                // it differs from the last value; since batteryLevel starts at 0, a first reading
                // of 0 changes nothing.
                byte[] received = (byte[]) msg.obj;
                if (batteryLevel != received[5]) {
                    batteryLevel = received[5];
                    updateBatteryIcon(batteryLevel);
                    DLog.e(TAG, "onStateEvent battery: " + batteryLevel);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The device has already taken the photo, so this only gives the sound and icon feedback, and
     * only while video is open.
     */
    private void takeSnapshot() {
        if (mSDK.isVideoOpened()) {
            playSnapshotSound();
        }
    }

    /**
     * Blinks the snapshot icon through the Handler and plays the shutter sound. A sound still
     * playing is paused and rewound to 0, so rapid snapshots restart it instead of overlapping.
     */
    private void playSnapshotSound() {
        delayHandler.post(mSnapshotRunnable);
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.camera1);
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.start();
    }

    int frame;
    private int batteryLevel;

    /**
     * Levels 2 and 3 have their own icons; every other value, including 0 and values above 3,
     * shows the level-1 icon.
     */
    public void updateBatteryIcon(int level) {
        int id;
        if (level == 2) {
            id = R.drawable.rd_battery_2;
        } else if (level == 3) {
            id = R.drawable.rd_battery_3;
        } else {
            id = R.drawable.rd_battery_1;
        }
        iv_battery.setImageResource(id);
    }


    @Override
    public void onVideoData(long pts, byte[] p, int w, int h) {
        if (mVisible) {
            mSurfaceView.displayVideo(pts, w, h);
        }
        if (mTrackView.getVisibility() == View.VISIBLE) {
            // The native detector is created on the first frame after tracking is made visible,
            // using these three model files from assets and that frame's size. It is then set to
            // signal interval 1 with both tracking and signalling on.
            if (!mTrackView.nativeIsHandEnable()) {
                String[] models = new String[]{
                        "yolov3_thumb_400_256.dlc",
                        "yolov3_palm_128.dlc",
                        "yolov3_palm_256.dlc"
                };
                mTrackView.nativeHandCreate(getAssets(), models, pts, w, h);
                mTrackView.nativeHandSignalInterval(1);
                mTrackView.nativeHandTrackEnable(true);
                mTrackView.nativeHandSignalEnable(true);
            }
            mTrackView.updateHandFrame(0);
        }


    }


    @Override
    public void onAliveTimeout(int i) {
        if (mSDK.isRecordOpened()) {
            mTimeSec++;
            delayHandler.post(mRecordRunnable);
        }
        int wifiStrength = getCurWifiStrength(this);
        if (wifiStrength != wifi_level) {
            wifi_level = wifiStrength;
            delayHandler.post(mWifiRunnable);
        }
    }

    Timer mTimer;

    /**
     * Opens flight control on every call, but creates the timer only when none exists, so repeated
     * connects do not stack timers. The task runs on the timer's own thread every 50 ms, 20
     * packets per second, with the first send immediate. Each time it sends whatever FlyData
     * holds, as long as flight control is open.
     */
    private synchronized void startCtrlTimer() {
        mSDK.openFlyCtrl();
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mSDK.isFlyCtrlOpened()) {
                        mSDK.sendFlyCtrlData(FlyData.getFlyCtrlData());
                    }
                }
            }, 0, 50);
        }
    }

    /**
     * Setting the field to null lets the next startCtrlTimer create a new timer, since a cancelled
     * Timer cannot be scheduled again.
     */
    private synchronized void stopCtrlTimer() {
        mSDK.closeFlyCtrl();
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Hours appear only when non-zero and are not wrapped: 125 gives "02:05", 3725 gives
     * "01:02:05".
     */
    public static String secondToTime(int second) {
        int seconds = second % 60; // 秒
        int minutes = (second / 60) % 60; // 分
        int hours = second / 3600; // 时
        String str;
        if (hours > 0) {
            str = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            str = String.format("%02d:%02d", minutes, seconds);
        }
        return str;
    }

    /**
     * Posted from onAliveTimeout so the time label changes on the Handler's thread.
     */
    private final Runnable mRecordRunnable = new Runnable() {
        public void run() {
            tv_record_time.setText(secondToTime(mTimeSec));
        }
    };

    /**
     * Runs twice per snapshot: the first run shows the selected icon and reposts itself 500 ms
     * later, and the second run restores the icon and clears the flag.
     */
    private final Runnable mSnapshotRunnable = new Runnable() {
        public void run() {
            if (!isSnapShoting) {
                isSnapShoting = true;
                iv_snapshot.setImageResource(R.drawable.rd_snapshot_sel);
                delayHandler.postDelayed(mSnapshotRunnable, 500);
            } else {
                iv_snapshot.setImageResource(R.drawable.rd_snapshot);
                isSnapShoting = false;
            }
        }
    };
    volatile boolean isCounting;
    boolean isSnapShoting;
    private Runnable mWifiRunnable = new Runnable() {
        @Override
        public void run() {
            updateWIFIUI();
        }
    };


    private int wifi_level;

    /**
     * Shows the level from getCurWifiStrength, 0..4, with any value above 3 using the level-4
     * icon; while disconnected the level-0 icon is shown whatever the stored level.
     */
    private void updateWIFIUI() {
        int res_id;
        if (mSDK.isConnected()) {
            switch (wifi_level) {
                case 0:
                    res_id = R.drawable.rd_wifi_status_0;
                    break;
                case 1:
                    res_id = R.drawable.rd_wifi_status_1;
                    break;
                case 2:
                    res_id = R.drawable.rd_wifi_status_2;
                    break;
                case 3:
                    res_id = R.drawable.rd_wifi_status_3;
                    break;
                default:
                    res_id = R.drawable.rd_wifi_status_4;
                    break;
            }
        } else {
            res_id = R.drawable.rd_wifi_status_0;
        }
        iv_wifi.setImageResource(res_id);
    }

    /**
     * Returns 0 when there is no connection info. Otherwise the RSSI is split into five levels,
     * 0..4.
     */
    public int getCurWifiStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) { // wifi等未开启
            return 0;
        }
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

    }


    @Override
    public void onRudderCallback(CFRudder rudder, int x, int y, int range) {

        if (rudder.getRudderType() == CFRudder.RudderType.LEFT_RUDDER) {
            int pitch = FlyData.MIDDLE - FlyData.MIDDLE * y / range;
            int roll = FlyData.MIDDLE * x / range;
            int roll_range = 128;
            int margin_up = 0;

            // 死区之外的偏移按有效操纵范围放大
            if (roll > margin || roll < -margin) {
                // The offset beyond the dead zone is stretched so the remaining travel covers 128:
                // an offset of 78 gives (78 - 28) * 128 / 100 = 64, and offsets within ±28 give 0.
                margin_up = roll > margin ? (int) ((roll - margin) * roll_range / validRange) : (int) ((roll + margin) * roll_range / validRange);
            }

            roll = FlyData.MIDDLE + margin_up;


            roll = roll >= 255 ? 255 : roll;
            pitch = pitch >= 255 ? 255 : pitch;


            FlyData.rudderData[4] = roll;
            FlyData.rudderData[3] = pitch;
        } else if (rudder.getRudderType() == CFRudder.RudderType.RIGHT_RUDDER) {

            // At full deflection, x = range gives 2 x MIDDLE and x = -range gives 0, before the
            // clamp to 0..255.
            int roll = FlyData.MIDDLE + x * FlyData.MIDDLE / range;
            int pitch = FlyData.MIDDLE - y * FlyData.MIDDLE / range;

            roll = roll < 0 ? 0 : roll;
            roll = roll > 0xff ? 0xff : roll;

            pitch = pitch < 0 ? 0 : pitch;
            pitch = pitch > 0xff ? 0xff : pitch;

            FlyData.rudderData[1] = roll;
            FlyData.rudderData[2] = pitch;

            // Touching the right stick takes over from tilt control, so G-sensor mode is ended and
            // the sensor is unregistered.
            if (tachApp.isGSensorOn) {
                tachApp.isGSensorOn = false;
                stopGsensor();
            }
        }
    }


    @Override
    public void onSensorCallback(int x, int y, int range) {
        int roll = FlyData.MIDDLE + x * FlyData.MIDDLE / range;
        int pitch = FlyData.MIDDLE - y * FlyData.MIDDLE / range;

        roll = roll < 0 ? 0 : roll;
        roll = roll > 0xff ? 0xff : roll;

        pitch = pitch < 0 ? 0 : pitch;
        pitch = pitch > 0xff ? 0xff : pitch;

        FlyData.rudderData[1] = roll;
        FlyData.rudderData[2] = pitch;
    }

    CFGravitySensor mSensor;
    UPHandView mTrackView;

    int mTimeSec;

    @Override
    public void onHandSignal(float x, float y, float width, float height, float score) {
        DLog.e(TAG, "onHandSignal...");
        mTrackView.nativeHandSignalEnable(false);
        countdown();
    }


    /**
     * Dead zone and scaling base used by onRudderCallback; with a margin of 28 the remaining range
     * is 100.
     */
    private int margin = 28;
    private float validRange = 128 - margin;


    /**
     * The interval emits 0, 1, 2, ... one second apart starting immediately, and takeWhile passes
     * only 0..3. The label shows 1, 2, 3. At t = 3, three seconds after the signal, the photo is
     * taken, the overlay is hidden and signalling is re-enabled.
     */
    private void countdown() {
        //倒计时3秒
        Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).takeWhile(t -> {
            DLog.e(TAG, "countdown " + "t = " + t);
            return t < 4;
        }).subscribe(t -> {
            findViewById(R.id.countdown_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.countdown_image)).setText("" + (t + 1));
            if (t >= 3) {
                onSnapshotClick();
                findViewById(R.id.countdown_layout).setVisibility(View.GONE);
                mTrackView.nativeHandSignalEnable(true);
            }
        });
    }

    @Override
    public void onHandTrack(float x, float y, float width, float height) {
        DLog.e(TAG, "onHandTrack....");
        mTrackView.nativeHandTrackEnable(false);
        mTrackView.nativeHandTrackEnable(true);
    }

    @Override
    public void onHandState(boolean enable) {
    }

    /**
     * Acts only after onVideoData has created the native detector; before that, creation itself
     * enables both features.
     */
    private void openTrack() {
        if (mTrackView.nativeIsHandEnable()) {
            if (!mTrackView.nativeIsHandTrackEnable()) mTrackView.nativeHandTrackEnable(true);
            if (!mTrackView.nativeIsHandSignalEnable()) mTrackView.nativeHandSignalEnable(true);
        }
    }

    /**
     * Checks each state first, so calling it when tracking is already off does nothing.
     */
    private void closeTrack() {
        if (mTrackView.nativeIsHandTrackEnable()) mTrackView.nativeHandTrackEnable(false);
        if (mTrackView.nativeIsHandSignalEnable()) mTrackView.nativeHandSignalEnable(false);
    }

    /**
     * Listener for the app's own Rudder view. It writes lift and course into rudderData[3] and [4]
     * and the right stick into [1] and [2], each clamped to 0..255.
     */
    public class RudderListenerImp implements Rudder.RudderListener {
        private static final String TAG = "RudderListenerImp";

        @Override
        public void onLeftRocker(int x, int y, int maxD) {

            int lift = FlyData.MIDDLE - FlyData.MIDDLE * y / maxD;

            int roll_range = getMaxSpeed();
            int margin_up = 0;
            int roll = getMaxSpeed() * x / maxD;

            // 死区之外的偏移按有效操纵范围放大
            if (roll > margin || roll < -margin) {
                margin_up = roll > margin ? (int) ((roll - margin) * roll_range / validRange) : (int) ((roll + margin) * roll_range / validRange);
            }

            int course = FlyData.MIDDLE + margin_up;

            course = course < 0 ? 0 : course;
            course = course > 0xff ? 0xff : course;

            lift = lift < 0 ? 0 : lift;
            lift = lift > 0xff ? 0xff : lift;

            FlyData.rudderData[3] = lift;
            FlyData.rudderData[4] = course;
        }

        /**
         * These hide the activity's fields of the same name and hold the same values, so the left
         * stick uses a dead zone of 28 over a 100 range.
         */
        private int margin = 28;
        private float validRange = 128 - margin;

        @Override
        public void onRightRocker(int x, int y, int maxD) {

            int pitch = FlyData.MIDDLE + getMaxSpeed() * x / maxD;
            int roll = FlyData.MIDDLE - getMaxSpeed() * y / maxD;

            pitch = pitch < 0 ? 0 : pitch;
            pitch = pitch > 0xff ? 0xff : pitch;

            roll = roll < 0 ? 0 : roll;
            roll = roll > 0xff ? 0xff : roll;

            // A move of more than 5 from 128 on either axis turns roll mode off.
            if (isRollOn) {
                if (Math.abs(pitch - 128) > 5 || Math.abs(roll - 128) > 5) {
                    onRollClick();
                }
            }
            FlyData.rudderData[1] = pitch;
            FlyData.rudderData[2] = roll;
        }

        /**
         * Always 128, so the sticks use a fixed scale.
         */
        private int getMaxSpeed() {
            return RUDDER_DEFAULT_SPEED;
        }

        private final static int RUDDER_DEFAULT_SPEED = 128;
    }

    /**
     * Cycles low, middle, high and back to low, updating the icon and FlyData together; a
     * speed_level outside 0..2 leaves everything unchanged.
     */
    private void onSpeedClick() {
        if (tachApp.speed_level == 0) {
            iv_speed.setImageResource(R.drawable.rd_speed_m);
            FlyData.setSpeedMiddle();
            tachApp.speed_level = 1;
        } else if (tachApp.speed_level == 1) {
            iv_speed.setImageResource(R.drawable.rd_speed_h);
            FlyData.setSpeedHigh();
            tachApp.speed_level = 2;
        } else if (tachApp.speed_level == 2) {
            iv_speed.setImageResource(R.drawable.rd_speed_l);
            FlyData.setSpeedLow();
            tachApp.speed_level = 0;
        }
    }

    /**
     * Only called from onRightRocker while isRollOn is true, so there it always switches roll mode
     * off.
     */
    private void onRollClick() {
        isRollOn = !isRollOn;
    }
}
