/*
 * Runs the main flight screen for a remote-controlled craft. It connects through the UFOSDK
 * singleton, shows the live video in a GLRGBView, and, while rocker control is on, sends FlyData's
 * control bytes to the SDK every 50 ms from a java.util.Timer. onCreate builds the views,
 * listeners, fly data and gravity sensor before initSDK connects. connectStateChange then opens
 * the video and starts the timer, while onResume and onPause reopen and close the video. SDK
 * callbacks post work to the static delayHandler for UI updates: alive ticks drive the recording
 * clock and Wi-Fi icon, and state events mirror snapshots and recordings started from the device.
 * Control state is shared through static fields of FlyData, Rudder, MainActivity2 and this class,
 * and through flags on the TachApplication instance.
 */
package com.evvirio.gd145;

import android.content.Context;
import android.content.Intent;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLRGBView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.common.GravitySensor;
import com.evvirio.gd145.fragments.NotificationYesFragment;
import com.evvirio.gd145.gallery.GalleryActivity;
import com.evvirio.gd145.listeners.GravitySensorListenerImp;
import com.evvirio.gd145.listeners.RudderListenerImp;
import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.setting.SelftimerSettingActivity;
import com.evvirio.gd145.setting.SettingActivity;
import com.evvirio.gd145.utils.AnimUtil;
import com.evvirio.gd145.utils.Log;
import com.evvirio.gd145.utils.PermissionUtil;
import com.evvirio.gd145.utils.ViewUtil;
import com.evvirio.gd145.utils.WakeLockUtil;
import com.evvirio.gd145.views.DelayBgView;
import com.evvirio.gd145.views.Rudder;
import com.evvirio.gd145.views.SlideSwitchView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with the SDK for all three callback interfaces in initSDK, and handles every
 * view click through one onClick switch.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, UFOSDK.UFOSDKTimeAliveCallback, UFOSDK.UFOSDKCallback, UFOSDK.UFOSDKStateEventCallback{
    private static final String TAG = "MainActivity";

    //屏幕的宽度和高度
    private int screenWidth;
    private int screenHeight;

    /**
     * Last Wi-Fi level computed on the 0..4 scale. onAliveTimeout compares against it so the icon
     * is only redrawn when the level changes. A disconnect forces it to 0.
     */
    private int wifi_level;//wifi等级

    protected RelativeLayout mainLayout;
    private RelativeLayout top_layout;
    private RelativeLayout bottom_layout;
    private LinearLayout cameraLayout;//拍照布局
    private LinearLayout recordLayout;//录像布局
    private LinearLayout galleryLayout;//图库布局
    private LinearLayout settingLayout;//设置布局

    private LinearLayout ll_left_root;
    private LinearLayout ll_root_record;//录制中背景框
    private DelayBgView record_delay_bg_view;//录制时长背景图
    private ImageView record_img;//录像按键的imageview
    private ImageView iv_stop_record;//停止录像
    private ImageView iv_red_circle;//红色闪烁的小圆点
    private TextView tv_record_time;//录像的时间记录

    private GLRGBView mSurfaceView;

    private ImageView iv_left_rudder;
    private ImageView iv_right_rudder;
    private ImageView iv_gsensor;


    private LinearLayout ll_mode;//模式布局
    private ImageView iv_rocker_ctrl;//摇杆操控
    private ImageView iv_takeoff;//起飞降落
    private ImageView iv_landing;
    private ImageView iv_headless;//无头模式
    private ImageView iv_turnback;//一键返回
    private ImageView iv_speed;//设置速度
    private ImageView iv_snapshot; //拍照

    private RelativeLayout ll_center_layout;
    private ImageView zero_top_img;//零向上
    private ImageView zero_bottom_img;//零向下
    private ImageView zero_left_img;//零向左
    private ImageView zero_right_img;//零向右

    private ImageView iv_wifi;//wifi图标
    private ImageView iv_battery;//电池电量
    private TextView tv_lowbat;//低电量提示
    private LinearLayout thumbnail_layout;//截图布局
    private ImageView thumbnail_iv;//截图图标

    private SlideSwitchView ssv_switch;//开关自动手动模式

    private RelativeLayout holdLayout;

    private TachApplication tachApp;

    private Rudder rocker;//摇杆

    private GravitySensor mGravitySensor;//感应器

    /**
     * Both codes are matched against msg.what in onStateEvent. Because of the short cast, each
     * value above 0x7FFF becomes negative and compares as a negative int in that switch.
     */
    public final static short C_PHONE_SNAPSHOT = (short) 0x8F51;
    public final static short C_PHONE_RECORD = (short) 0x8F52;
    /**
     * Non-null only while the control-sending loop is scheduled. It is created and cleared only
     * inside the synchronized startCtrlTimer and stopCtrlTimer.
     */
    Timer mTimer;
    private UFOSDK mSDK;
    /**
     * Recording length shown to the user. startRecordUI resets it to 0, and onAliveTimeout adds
     * one per callback while a recording is open.
     */
    int mTimeSec;
    int frame;

    Animation mLowBatAnim;
    Animation mTvLowBatAnim;

    volatile boolean isCounting;
    /**
     * True between onResume and onPause. It gates video drawing, the disconnect handling and the
     * delayed reconnect.
     */
    public boolean mVisible;
    /**
     * Static, so the snapshot flash, pulse resets and reconnect runnables posted here can still
     * run after this activity instance is gone.
     */
    private static Handler delayHandler = new Handler();

    /**
     * Trim values move in steps of 2 and are clamped to this range. They start at 64, the middle
     * of 14..114.
     */
    private int INCHING_MAX = 114;
    private int INCHING_MIN = 14;
    /**
     * Static handle to the latest instance, assigned in onCreate. startRecordUI passes it to
     * AnimUtil.
     */
    public static MainActivity mainActivity;

    /**
     * Checked means auto mode: the manual controls are hidden and rocker control is switched off.
     * Unchecked restores both. tachApp.isAutoMode also chooses which settings screen onClick
     * opens.
     */
    private SlideSwitchView.OnCheckChangeListener onCheckChangeListener = new SlideSwitchView.OnCheckChangeListener() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            if (isChecked) {
                tachApp.isAutoMode = true;
                setCtrlVisible(false);
            } else {
                tachApp.isAutoMode = false;
                setCtrlVisible(true);
            }
        }
    };

    /**
     * click iv_rocker_ctrl to switch controller
     */
    private boolean isRockerCtrlOn = false;

    /**
     * Latched headless state. Each tap flips it and sets or clears the matching FlyData flag.
     */
    private boolean isHeadless = false;

    /**
     * Posted from onAliveTimeout so the TextView is updated through delayHandler rather than
     * inside the SDK callback itself.
     */
    private final Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            tv_record_time.setText(secondToTime(mTimeSec));
        }
    };

    boolean isSnapShoting;
    /**
     * Two-step button flash. The first run shows the selected image and reposts itself 500 ms
     * later. The second run restores the normal image and clears isSnapShoting. A post that
     * arrives while the flag is set just ends the flash early.
     */
    private final Runnable mSnapshotRunnable = new Runnable() {
        @Override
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

    private Runnable mWifiRunnable = new Runnable() {
        @Override
        public void run() {
            updateWIFIUI();
        }
    };

    /**
     * Current trim values, reset to 64 by initFlyData and copied into FlyData's trim fields by the
     * setters below.
     */
    public static int flapsInching = 64;
    public static int elevatorInching = 64;
    /**
     * Created lazily on the first snapshot and kept static, so later shots reuse one player.
     */
    public static MediaPlayer mediaPlayer = null;//播放拍照的按钮声

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate():");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;

        //获取屏幕的分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        PermissionUtil.verifyStoragePermissions(this);

        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        // initViews must run first because setListener and initFlyData's callers read the view
        // fields it fills.
        initViews();
        setListener();
        initFlyData();

        //获取感应器管理对象
        mGravitySensor = new GravitySensor(this);
        // The listener gets the screen size in pixels, measured above.
        mGravitySensor.setOnSensorListener(new GravitySensorListenerImp(screenWidth, screenHeight));

        // Unlocks trimming: setElevatorInching and setFlapsInching only act while this flag is
        // false.
        MainActivity2.isLockControl = false;

        // Connects last so that the views and surface used by the SDK callbacks already exist.
        initSDK();
    }

    /**
     * Registers all three callbacks before connect, so no connection or video event is missed. The
     * file directory name is the same folder that onPause asks the media scanner to index.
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

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        holdLayout = (RelativeLayout) findViewById(R.id.hold_layout);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        ll_left_root = (LinearLayout) findViewById(R.id.ll_left_root);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        ll_center_layout = (RelativeLayout) findViewById(R.id.ll_center_layout);

        ll_root_record = (LinearLayout) findViewById(R.id.ll_root_record);
        mSurfaceView = (GLRGBView) findViewById(R.id.surfaceview);

        cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
        settingLayout = (LinearLayout) findViewById(R.id.setting_layout);

        record_img = (ImageView) findViewById(R.id.record_img);
        iv_stop_record = (ImageView) findViewById(R.id.iv_stop_record);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        iv_red_circle = (ImageView) findViewById(R.id.iv_red_circle);

        iv_left_rudder = (ImageView) findViewById(R.id.iv_left_rudder);
        iv_right_rudder = (ImageView) findViewById(R.id.iv_right_rudder);

        /** 设置加速轮的位置 */
        RelativeLayout.LayoutParams leftRudderParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each wheel is a square scaled to a 960-wide reference. On a 1920×1080 screen it is 560
        // px wide, sits 144 px from the left, and gets topMargin (1080 − 560 + 50) / 2 = 285,
        // which centres it with a 25 px downward shift.
        leftRudderParams.width = (screenWidth * 280 / 960);
        leftRudderParams.height = (screenWidth * 280 / 960);
        leftRudderParams.leftMargin = (screenWidth * 72 / 960) ;
        leftRudderParams.topMargin = (screenHeight - leftRudderParams.height + 50) / 2;
        iv_left_rudder.setLayoutParams(leftRudderParams);

        RelativeLayout.LayoutParams rightRudderParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightRudderParams.width = (screenWidth * 280 / 960);
        rightRudderParams.height = (screenWidth * 280 / 960);
        // The right wheel differs only in its left margin, 610/960 of the width, which is 1220 px
        // on a 1920-wide screen.
        rightRudderParams.leftMargin = (screenWidth * 610 / 960) ;
        rightRudderParams.topMargin = (screenHeight - rightRudderParams.height + 50) / 2;
        iv_right_rudder.setLayoutParams(rightRudderParams);

        ll_mode = (LinearLayout) findViewById(R.id.mode_layout);

        iv_rocker_ctrl = (ImageView) findViewById(R.id.iv_rocker_ctrl);
        iv_gsensor = (ImageView) findViewById(R.id.iv_gsensor);
        iv_snapshot = (ImageView) findViewById(R.id.camera_img);
        iv_takeoff = (ImageView) findViewById(R.id.iv_takeoff);
        iv_landing = (ImageView) findViewById(R.id.iv_landing);
        iv_headless = (ImageView) findViewById(R.id.iv_headless);
        iv_turnback = (ImageView) findViewById(R.id.iv_turn_back);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);
        ssv_switch = (SlideSwitchView) findViewById(R.id.ssv_switch);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_lowbat = (TextView) findViewById(R.id.tv_lowbat);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);


        rocker = (Rudder) findViewById(R.id.rocker);

        zero_top_img = (ImageView) findViewById(R.id.zero_top_img);
        zero_bottom_img = (ImageView) findViewById(R.id.zero_bottom_img);
        zero_left_img = (ImageView) findViewById(R.id.zero_left_img);
        zero_right_img = (ImageView) findViewById(R.id.zero_right_img);

        thumbnail_layout = (LinearLayout) findViewById(R.id.thumbnail_layout);
        thumbnail_iv = (ImageView) findViewById(R.id.thumbnail_iv);

    }

    private void setListener() {
        //设置录像的监听事件
        recordLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        iv_rocker_ctrl.setOnClickListener(this);
        iv_gsensor.setOnClickListener(this);
        iv_takeoff.setOnClickListener(this);
        iv_headless.setOnClickListener(this);
        iv_turnback.setOnClickListener(this);
        iv_speed.setOnClickListener(this);
        zero_top_img.setOnClickListener(this);
        zero_bottom_img.setOnClickListener(this);
        zero_left_img.setOnClickListener(this);
        zero_right_img.setOnClickListener(this);

        iv_stop_record.setOnClickListener(this);

        rocker.setRudderListener(new RudderListenerImp());
        //设置开关的监听切换事件
        ssv_switch.setOnCheckChangeListener(onCheckChangeListener);
    }


    /**
     * Keeps rocker control in step with the visible controls. It calls onRockerCtrlClick, which
     * toggles, only when the current state differs from the wanted one, so repeated calls with the
     * same value change nothing.
     */
    private void setCtrlVisible(boolean isVisible) {
        if (isVisible) {
            setCtrlViewsVisible();
            if (!isRockerCtrlOn) {
                onRockerCtrlClick();
            }
        } else {
            setCtrlViewsInvisible();
            if (isRockerCtrlOn) {
                onRockerCtrlClick();
            }
        }
    }

    private void setCtrlViewsVisible() {
        ll_center_layout.setVisibility(View.VISIBLE);
        ll_mode.setVisibility(View.VISIBLE);
        iv_takeoff.setVisibility(View.VISIBLE);
        iv_landing.setVisibility(View.VISIBLE);
        iv_headless.setVisibility(View.VISIBLE);
        iv_turnback.setVisibility(View.VISIBLE);
        iv_speed.setVisibility(View.VISIBLE);
    }

    private void setCtrlViewsInvisible() {
        ll_center_layout.setVisibility(View.INVISIBLE);
        ll_mode.setVisibility(View.INVISIBLE);
        iv_takeoff.setVisibility(View.INVISIBLE);
        iv_landing.setVisibility(View.INVISIBLE);
        iv_headless.setVisibility(View.INVISIBLE);
        iv_turnback.setVisibility(View.INVISIBLE);
        iv_speed.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "lifecycle onResume...");

        mSurfaceView.onResume();
        mVisible = true;

        //保持屏幕常亮
        WakeLockUtil.acquire(this);

        // After a pause the connection may still be up but onPause closed the video, so it is
        // reopened here. Otherwise connect is retried, and connectStateChange opens the video once
        // it succeeds.
        if (mSDK.isConnected()) {
            // 已连接
            mSDK.openVideo(3, mSurfaceView);
        } else {
            mSDK.connect(this);
        }
    }

    /**
     * Sizes the preview box from the record button. For example, a record width of 100 gives
     * boxWidth 100 + 50 + 30 = 180 and a 16:9 height of 180 × 9 / 16 = 101. The box is placed
     * under top_layout, a quarter of the left column's width in. It depends on views that are
     * already laid out, since getLeft and getWidth return 0 before layout.
     */
    public void showThumbnail(String imgpath) {
        thumbnail_iv.setBackgroundColor(getResources().getColor(R.color.white));
        thumbnail_iv.setPadding(3, 3, 3, 3);
        thumbnail_iv.setImageURI(Uri.fromFile(new File(imgpath)));

        int recordLeft = recordLayout.getLeft();
        int topMargin = top_layout.getBottom();
        int leftMargin = ll_left_root.getWidth() / 4;
        int recordWidth = recordLayout.getRight() - recordLeft;
        int boxWidth = recordWidth + recordWidth / 2 + 30;
        int boxHeight = (boxWidth * 9) / 16;
        ViewUtil.setViewSizeAndPosition(thumbnail_layout, leftMargin, topMargin, boxWidth, boxHeight);
    }

    /**
     * The trim setters check MainActivity2.isLockControl, not this field.
     */
    public static boolean isLockControl = true;

    /**
     * Starts the button flash, then plays the shutter sound. If a previous sound is still playing
     * it is paused and rewound, so rapid shots restart the sound instead of being dropped.
     */
    private void playSnapshotSound() {
        delayHandler.post(mSnapshotRunnable);

        if(mediaPlayer == null){
            mediaPlayer = MediaPlayer.create(this, R.raw.camera1);
        }
        if (mediaPlayer.isPlaying()) {
            //从开始位置播放
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_layout://图库布局
                // Opening another screen is ignored while the stick is held, so an in-progress
                // control gesture is not cut off by navigation.
                if (rocker.isTouchedDown) {
                    return;
                }
                startActivity(new Intent(this, GalleryActivity.class));
                break;

            case R.id.camera_layout://拍照布局
                /** 快照按键 */
                onSnapshotClick();
                break;

            case R.id.record_layout://录像布局
                startRecordClick();
                break;

            case R.id.setting_layout://设置布局
                if (rocker.isTouchedDown) {
                    return;
                }
                // Auto mode opens the self-timer settings; manual mode opens the normal settings.
                if (tachApp.isAutoMode) {
                    startActivity(new Intent(this, SelftimerSettingActivity.class));
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;

            /** 摇杆控制启用与关闭 */
            case R.id.iv_rocker_ctrl:
                onRockerCtrlClick();
                break;

            /** 重力感应开启或关闭 */
            case R.id.iv_gsensor:
                onGSensorClick();
                break;

            /** 一键起飞或降落 */
            case R.id.iv_takeoff:
                onTakeoffClick();
                break;

            /** 无头模式开启或关闭 */
            case R.id.iv_headless:
                onHeadlessClick();
                break;

            /** turn back */
            case R.id.iv_turn_back:
                onTurnbackClick();
                break;

            /** 切换飞机速度档位 */
            case R.id.iv_speed:
                onSpeedClick();
                break;

            /** 向上校正 */
            case R.id.zero_top_img:
                setElevatorInching(true);
                break;

            /** 向下校正 */
            case R.id.zero_bottom_img:
                setElevatorInching(false);
                break;

            /** 向左校正 */
            case R.id.zero_left_img:
                // Left trims with setFlapsInching(false) and right with true, so rightward
                // adjustments raise the value.
                setFlapsInching(false);
                break;

            /** 向右校正 */
            case R.id.zero_right_img:
                setFlapsInching(true);
                break;

            /** stop recording   */
            case R.id.iv_stop_record:
                stopRecordClick();
                break;

            default:
                break;
        }
    }

    /**
     * 点击摇杆
     */
    private void onRockerCtrlClick() {
        // Toggles rocker control. Turning it on resets the fly data and starts sending only if
        // video is already open; otherwise connectStateChange starts the timer once the link is
        // up. Turning it off also switches the gravity sensor off, because that sensor may only
        // run with the rocker on, and then stops sending.
        isRockerCtrlOn = !isRockerCtrlOn;
        if (isRockerCtrlOn) {
            //开启摇杆控制
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl_sel);
            rocker.setVisibility(View.VISIBLE);
            ll_center_layout.setVisibility(View.VISIBLE);
            initFlyData();
            if (mSDK.isVideoOpened()) {
                startCtrlTimer();
            }

        } else {
            //关闭摇杆控制
            if (tachApp.isGSensorOn) {
                iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
                // Re-centres the right stick and writes 128 to rudderData entries 1 and 2, the
                // same reset onGSensorClick does, so the stopped sensor leaves no tilt input
                // behind.
                Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
                Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
                FlyData.rudderData[1] = FlyData.rudderData[2] = 128;
                mGravitySensor.unregister();
                tachApp.isGSensorOn = false;
            }
            iv_rocker_ctrl.setImageResource(R.drawable.rd_rocker_ctrl);
            rocker.setVisibility(View.INVISIBLE);
            ll_center_layout.setVisibility(View.INVISIBLE);
            stopCtrlTimer();
        }
    }

    /**
     * 初始化飞行数据，加速，偏移，横滚，俯仰
     */
    private void initFlyData() {
        elevatorInching = flapsInching = 64;
        FlyData.init();
    }

    /**
     * Ignored while rocker control is off. Turning the sensor on re-initialises the fly data and
     * unlocks trimming. Turning it off re-centres the right stick data before unregistering the
     * listener.
     */
    private void onGSensorClick() {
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
            MainActivity2.isLockControl = false;

        } else {
            iv_gsensor.setImageResource(R.drawable.rd_g_sensor);
            Rudder.sRightRockerPosition.x = Rudder.sRightCenterPosition.x;
            Rudder.sRightRockerPosition.y = Rudder.sRightCenterPosition.y;
            FlyData.rudderData[1] = FlyData.rudderData[2] = 128;
            mGravitySensor.unregister();

        }
    }

    /**
     * 录像的点击事件
     */
    private void startRecordClick() {
        if (mSDK.isVideoOpened()) {
            if (!mSDK.isRecordOpened()) {
                mSDK.openRecord();
                startRecordUI();
            }
        } else {
            NotificationYesFragment yesFragment = new NotificationYesFragment();
            yesFragment.setContent(R.string.no_capture_of_not_previewing);
            yesFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            yesFragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * Sizes the recording badge from the record button. For example, left 200 and right 300 give
     * leftMargin 160, width 300 − 160 + 40 = 180, boxWidth 270 and boxHeight 135. It also restarts
     * the clock text at 00:00 and starts the blinking dot.
     */
    private void startRecordUI() {
        mTimeSec = 0;
        tv_record_time.setText("00:00");
        record_img.setImageResource(R.drawable.rd_record_sel);
        int leftMargin = recordLayout.getLeft() - 40;
        int topMargin = record_img.getBottom() + 30;
        int width = recordLayout.getRight() - leftMargin + 40;
        int boxWidth = width + width / 2;
        int boxHeight = (int) (boxWidth * 0.5);
        ll_root_record.setVisibility(View.VISIBLE);
        iv_stop_record.setVisibility(View.VISIBLE);
        ViewUtil.setViewSizeAndPosition(ll_root_record, leftMargin, topMargin, boxWidth, boxHeight);
        iv_red_circle.setAnimation(AnimUtil.getInstance(mainActivity).getRecordAnim());
    }

    private void stopRecordUI() {
        iv_red_circle.clearAnimation();
        ll_root_record.setVisibility(View.INVISIBLE);
        iv_stop_record.setVisibility(View.INVISIBLE);
        record_img.setImageResource(R.drawable.rd_record);
    }

    /**
     * stop recording
     */
    private void stopRecordClick() {
        if (mSDK.isRecordOpened()) {
            mSDK.closeRecord();
        }
        stopRecordUI();
    }

    /**
     * 拍照的点击事件
     */
    private void onSnapshotClick() {
        if (mSDK.isVideoOpened()) {
            if (mSDK.snapshot()) {
                playSnapshotSound();
            }
        } else {
            NotificationYesFragment yesFragment = new NotificationYesFragment();
            yesFragment.setContent(R.string.no_capture_of_not_previewing);
            yesFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            yesFragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * Pulses the takeoff/landing flag for 400 ms. With the 50 ms send loop running, about eight
     * packets carry it before it is cleared.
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
     * Takes a View argument, the signature an XML onClick handler needs. Like takeoff, it raises
     * the scram flag for 400 ms.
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
     * Cycles the speed level 0 → 1 → 2 → 0, updating the icon and FlyData each time. Any other
     * stored level leaves everything unchanged.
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
     * 设置升降的微调，
     *
     * @param isUp 向上加
     */
    public void setElevatorInching(boolean isUp) {
        // Moves the pitch trim by 2 within 14..114. For example, 112 up gives 114, 114 up stays at
        // 114 because 116 exceeds the maximum, and 14 down stays at 14. The new value is then
        // written to FlyData.
        if (!MainActivity2.isLockControl) {
            if (isUp) {
                elevatorInching = elevatorInching + 2 <= INCHING_MAX ? elevatorInching + 2 : INCHING_MAX;
            } else {
                elevatorInching = elevatorInching - 2 >= INCHING_MIN ? elevatorInching - 2 : INCHING_MIN;
            }
            FlyData.pitchTrim_Portrait = elevatorInching;
        }
    }

    /**
     * 设置左右移动的微调，
     *
     * @param isRight 向右加
     */
    public void setFlapsInching(boolean isRight) {
        // Same clamped step of 2 as the elevator trim, but written to FlyData's roll trim.
        if (!MainActivity2.isLockControl) {
            if (isRight) {
                flapsInching = flapsInching + 2 <= INCHING_MAX ? flapsInching + 2 : INCHING_MAX;
            } else {
                flapsInching = flapsInching - 2 >= INCHING_MIN ? flapsInching - 2 : INCHING_MIN;
            }
            FlyData.rollTrim_Landscape = flapsInching;
        }
    }

    /**
     * 500 ms fades repeated 600 times, about five minutes of blinking. The field keeps the
     * animation so closeTvLowBatAnimation can cancel it.
     */
    private Animation getTvLowBatAnimation() {
        mTvLowBatAnim = new AlphaAnimation(1.0f, 0.f);
        mTvLowBatAnim.setDuration(500);
        mTvLowBatAnim.setRepeatCount(10 * 60);
        return mTvLowBatAnim;
    }

    /**
     * The null check and reset to null let this be called repeatedly or before any animation
     * exists.
     */
    private void closeTvLowBatAnimation() {
        if (mTvLowBatAnim == null) {
            return;
        }
        mTvLowBatAnim.cancel();
        tv_lowbat.clearAnimation();
        mTvLowBatAnim = null;
    }

    /**
     * Same 500 ms × 600 blink as the text animation, applied to the battery icon and kept in
     * mLowBatAnim for cancelling.
     */
    private Animation getLowBatAnimation() {
        mLowBatAnim = new AlphaAnimation(1.0f, 0.f);
        mLowBatAnim.setDuration(500);
        mLowBatAnim.setRepeatCount(10 * 60);
        return mLowBatAnim;
    }

    private void closeLowBatAnimation() {
        if (mLowBatAnim == null) {
            return;
        }
        mLowBatAnim.cancel();
        iv_battery.clearAnimation();
        mLowBatAnim = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "lifecycle onPause...");

        // Closes only the video. The SDK connection is left up for onResume, and only onDestroy
        // disconnects it.
        mSDK.closeVideo();
        mSurfaceView.onPause();
        mVisible = false;
        //清除保持屏幕常亮的标志
        WakeLockUtil.release();

        // Asks the media scanner to index the SDK's capture folder, so pictures and videos taken
        // during the session become visible to other apps.
        File file = new File("/mnt/sdcard/AT96");
        Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        media.setData(Uri.fromFile(file));
        sendBroadcast(media);

    }

    // 点击返回键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Activity摧毁的时候的操作
     */
    @Override
    protected void onDestroy() {
        mSDK.disconnect();
        super.onDestroy();
    }

    /**
     * On connect, it opens the video, makes the surface visible and resumes sending if rocker
     * control is on. On disconnect while visible, it zeroes the Wi-Fi icon, schedules a reconnect
     * 1.5 s later and ends any recording UI. The send timer stops on every disconnect.
     */
    @Override
    public void connectStateChange(final boolean connectState) {
        // 连接状态刷新
        if (connectState) {
            // 连上
            mSDK.openVideo(3, mSurfaceView);
            if (mSurfaceView.getVisibility() == View.GONE) {
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            if (isRockerCtrlOn) {
                startCtrlTimer();
            }
        } else {
            // 断开
            if (mVisible) {
                if (wifi_level != 0) {
                    wifi_level = 0;
                    delayHandler.post(mWifiRunnable);
                }

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again at run time so an activity paused during the 1.5 s wait
                        // does not reconnect in the background.
                        if (mVisible) {
                            mSDK.connect(MainActivity.this);
                        }
                    }
                }, 1500);

                if (mSDK.isRecordOpened()) {
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecordClick();
                        }
                    });
                }
            }

            stopCtrlTimer();
        }
    }

    @Override
    public void onStateEvent(Message msg) {
        switch (msg.what) {
            case C_PHONE_SNAPSHOT: {
                if (mSDK.isVideoOpened()) {
                    playSnapshotSound();
                }
                break;
            }
            case C_PHONE_RECORD: {
                if (msg.arg1 == 1) {
                    // record open
                    startRecordUI();
                } else {
                    // record stopped
                    stopRecordUI();
                }
                break;
            }
        }
    }

    /**
     * 解析以及展示视频
     */
    @Override
    public void onVideoData(long timestamp, byte[] data, int width, int height) {
        if (mVisible) {
            mSurfaceView.displayVideo(timestamp, width, height);
        }
    }

    @Override
    public void onAliveTimeout(int aliveFlag) {
        if (mSDK.isRecordOpened()) {
            //显示录制时间
            mTimeSec += 1;
            delayHandler.post(mRecordRunnable);
        }

        int level = getCurWifiStrength(this);
        if (level != wifi_level) {
            wifi_level = level;
            delayHandler.post(mWifiRunnable);
        }
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss once an hour is reached. For example, 125 gives
     * "02:05" and 3725 gives 1 h 2 m 5 s, so "01:02:05".
     */
    public static String secondToTime(int second) {
        int ss = second % 60;
        int mm = second / 60 % 60;
        int hh = second / 3600;

        if (hh > 0)
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        else
            return String.format("%02d:%02d", mm, ss);
    }

    /**
     * Opens the SDK's flight control on every call but schedules the Timer only once. Packets go
     * out every 50 ms, starting immediately, on the Timer's own thread, and only while the SDK
     * reports flight control open. synchronized keeps it from racing stopCtrlTimer.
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
     * The field is set to null after cancel because a cancelled java.util.Timer cannot be
     * rescheduled, so the next start must build a new one.
     */
    private synchronized void stopCtrlTimer() {
        mSDK.closeFlyCtrl();

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /*************************************************
     * wifi信号
     ************************************************/
    private void updateWIFIUI() {
        int resid;
        if (wifi_level == 0) {
            resid = R.drawable.rd_wifi_status_0;
        } else if (wifi_level == 1) {
            resid = R.drawable.rd_wifi_status_1;
        } else if (wifi_level == 2) {
            resid = R.drawable.rd_wifi_status_2;
        } else if (wifi_level == 3) {
            resid = R.drawable.rd_wifi_status_3;
        } else {
            resid = R.drawable.rd_wifi_status_4;
        }
        iv_wifi.setImageResource(resid);
    }

    /**
     * Queries the system Wi-Fi service on each alive callback.
     */
    public int getCurWifiStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // No connection info gives 0; otherwise the result is on a 0..4 scale.
        if (wifiInfo == null) {
            return 0;
        } else {
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }

    }



}
