/*
 * Runs a drag-and-drop flight programming screen for a drone reached through UFOSDK. Tiles dragged
 * off a side board become BlockView blocks stacked under a Start block, and each block's seconds
 * are set on a number pad. Layouts are saved to and restored from SharedPreferences files.
 * Touching Start makes checkTime rebuild block_sort from the column under Start and validate it;
 * startCommand then queues one task per block on a single-thread executor, and each task's
 * countDown writes stick values into FlyData.rudderData. A 50 ms timer, started once the SDK
 * reports a connection, sends those values, so the block methods only change shared state and
 * never talk to the drone themselves.
 */
package com.evvirio.gd145;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLRGBView;
import alranix.ufo.sdk.view.UPHandView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.fragments.NotificationYesFragment;
import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.utils.DisplayUtil;
import com.evvirio.gd145.utils.Log;
import com.evvirio.gd145.utils.MyAdapter;
import com.evvirio.gd145.utils.MyLovelyOnClickListener;
import com.evvirio.gd145.utils.TimeUtil;
import com.evvirio.gd145.views.BlockView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own callback target for the SDK's connection, keep-alive and state events and for
 * the hand tracker's track and signal events, and as the click and touch listener for its command
 * tiles, toolbar icons and blocks.
 */
public class ProgramActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
                UFOSDK.UFOSDKCallback, UFOSDK.UFOSDKTimeAliveCallback,
                UFOSDK.UFOSDKStateEventCallback, UPHandView.UPHandTrackCallback, UPHandView.UPHandSignalCallback{
    private static final String TAG = "ProgramActivity";
    private Animation myAnim;
    private Animation hideAnim;
    /**
     * Parent that every block is added to and removed from; it is invalidated after each touch so
     * moved blocks are redrawn.
     */
    private ViewGroup _root;
    private BlockView _blockview;
    private LinearLayout command_board, tools_function;
    private RelativeLayout test1, trash_bg;
    /**
     * Command-board tiles, side-menu buttons and toolbar icons. onTouch and checkBlockFunction
     * tell them apart by comparing references, so each must hold the exact view that was given a
     * listener.
     */
    private ImageView command_board_land, command_board_land_takeOff, command_board_loop_close, command_board_loop_for_times, command_board_takeOff,
            stop, up, down, forward, backward, left, right, left_yaw, right_yaw, photo, video, turn, btn_bg, hover,
            leftSide_loop, leftSide_navigation, leftSide_land, leftSide_takeOff, btn_back;
    private ImageView loop_btn;
    /**
     * block_array holds every block on screen; drags re-sort it by y. block_sort is the column
     * connected to Start, rebuilt by checkTime, and is the order in which startCommand queues the
     * blocks.
     */
    private ArrayList<BlockView> block_array, block_sort;
    /**
     * Refreshed from the display in createStart and on orientation change; drags use them to keep
     * blocks on screen.
     */
    private int ScreenHeight, ScreenWidth;
    /**
     * Milliseconds added after each block's own time, both to the executor task's sleep and to
     * countDown's final stick reset.
     */
    private static final int INERTIA_BUFFER_TIME = 2000;
    /**
     * Digits typed on the number pad, at most two, joined into a block's value when OK is pressed.
     */
    private ArrayList<String> input_array;
    /**
     * Number-pad dialog opened by the latest block click; showInputNumber reads its label from
     * here.
     */
    private Dialog dialog;
    private int tempId;
    private TextView edittext1;
    /**
     * In-memory copy of the save history. Entries are name+"+"+timestamp and are written back to
     * the "history" preferences by saveHistory.
     */
    private Set set;
    /**
     * Placement origin that createBlock reads for a new block, and, during a drag, the previous
     * raw touch point used to compute the move offset.
     */
    private int lastX, lastY;
    /**
     * Parallel lists that readObj fills from a saved file: block name, block value and an "x+y"
     * position for each index.
     */
    private ArrayList command, command_time, command_location;
    /**
     * Event codes shared with MainActivity2 so onStateEvent can switch on the SDK's message what
     * values.
     */
    public static final short C_BATTERY = MainActivity2.C_BATTERY;
    public static final short C_PHONE_SNAPSHOT = MainActivity2.C_PHONE_SNAPSHOT;
    public static final short C_PHONE_RECORD = MainActivity2.C_PHONE_RECORD;

    // fly command parameter
    public static int flapsInching = 64;
    public static int elevatorInching = 64;

    private UFOSDK mSDK;
    /**
     * Timer that sends control packets every 50 ms. It is non-null only while running and is
     * created or cleared only inside the synchronized start and stop methods.
     */
    Timer mTimer;

    /**
     * Incremented once per keep-alive callback while the SDK reports recording.
     */
    int mTimeSec;

    UPHandView mTrackView;

    /**
     * Posted to delayHandler on every keep-alive tick during recording.
     */
    private final Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * Posted through delayHandler so the Wi-Fi icon is changed on the handler's looper rather than
     * on the thread that noticed the level change.
     */
    private Runnable mWifiRunnable = new Runnable() {
        @Override
        public void run() {
            updateWIFIUI();
        }
    };


    /**
     * Toggles isSnapShoting: the first run sets it and reposts itself 500 ms later, and the second
     * run clears it, so the flag stays set for about half a second after each shutter sound.
     */
    private final Runnable mSnapshotRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSnapShoting) {
                isSnapShoting = true;
                delayHandler.postDelayed(mSnapshotRunnable, 500);
            } else {
                isSnapShoting = false;
            }
        }
    };

    boolean isSnapShoting;

    /**
     * Maps wifi_level 0 to 3 to their own icons; any other value, which is 4 for the strongest of
     * the five levels, shows the full icon.
     */
    private void updateWIFIUI() {
        int resId = 0;
        if (wifi_level == 0) {
            resId = R.drawable.rd_wifi_status_0;
        } else {
            if (wifi_level == 1) {
                resId = R.drawable.rd_wifi_status_1;
            } else if (wifi_level == 2) {
                resId = R.drawable.rd_wifi_status_2;
            } else if (wifi_level == 3) {
                resId = R.drawable.rd_wifi_status_3;
            } else {
                resId = R.drawable.rd_wifi_status_4;
            }
        }
        iv_wifi.setImageResource(resId);
    }


    //---Start button
    private ImageView start;
    private ImageView save_file;
    private ImageView open_file;

    //---Command board
    private ImageView take_off;
    private ImageView land;

    //---Variable definition
    private int x, y;

    //---Navigation function
    private ImageView iv_wifi;
    private ImageView iv_battery;
    /**
     * Last level from getCurWifiStrength, 0 to 4, and forced to 0 when the link drops.
     */
    private int wifi_level;

    private int INCHING_MAX = 114;
    private int INCHING_MIN = 14;

    private int input_number;
    /**
     * Row selected in the open or save dialog; 88888 means none is selected, and it is reset to
     * that whenever either dialog closes.
     */
    private int delete_index = 88888;

    private GLRGBView mSurfaceView;

    //---Save position
    private int input_x, input_y;

    private int margin = 28;
    private float validRange = 128 - margin;

    //---Width of the trash area
    private int range;

    private TachApplication tachApp;

    /**
     * isfind_take_off and isfind_land stop a second take-off or land block from being created, and
     * ishaveLoop stops a second loop. isFly runs from a start until the land block's time ends or
     * stop is pressed. isCancel makes executor tasks that have not yet begun skip their block.
     */
    private Boolean isfind_take_off = false;
    private Boolean isfind_land = false;
    private Boolean ishaveLoop = false;
    private Boolean isFly = false;
    private Boolean isCancel = false;
    /**
     * Last battery byte taken from a C_BATTERY event, so the icon is redrawn only when it changes.
     */
    private int batteryLevel;

    /**
     * One worker thread, so queued blocks run strictly one after another in the order startCommand
     * submitted them. Being static, it is shared by every instance of the screen.
     */
    static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static Handler delayHandler = new Handler();

    // 图片的尺寸，单位像素
    private int IMAGE_WIDTH;
    private int IMAGE_HEIGHT;

    //循环模块的尺寸
    private int IMAGE_LOOP_WIDTH;

    //start模块尺寸
    private int IMAGE_START_WIDTH;
    private int IMAGE_START_HEIGHT;

    /**
     * Shutter-sound player, created on first use and reused for every later snapshot.
     */
    public static MediaPlayer mediaPlayer = null;

    /**
     * Creates the lists before initView because initView already creates the Start block and may
     * restore a saved layout into them. initSDK runs last, after mSurfaceView and mTrackView
     * exist, because the connection callbacks use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        input_array = new ArrayList<String>();
        block_array = new ArrayList<BlockView>();
        block_sort = new ArrayList<BlockView>();
        set = new HashSet();
        command = new ArrayList();
        command_time = new ArrayList();
        command_location = new ArrayList();
        initView();
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        myAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
        // Fill-after keeps the view in the animation's end state instead of snapping back.
        myAnim.setFillAfter(true);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.back_left);
        hideAnim.setFillAfter(true);
        //---Set icon size and loop length
        IMAGE_WIDTH = DisplayUtil.dip2px(this, 100);
        IMAGE_HEIGHT = DisplayUtil.dip2px(this, 30);
        IMAGE_LOOP_WIDTH = DisplayUtil.dip2px(this, 180);
        IMAGE_START_WIDTH = DisplayUtil.dip2px(this, 120);
        IMAGE_START_HEIGHT = DisplayUtil.dip2px(this, 35);
        initFlyData();
        initSDK();
    }

    /**
     * Registers all three SDK callbacks before connect so that no event from the new link arrives
     * before a listener is set.
     */
    private void initSDK() {
        mSDK = UFOSDK.shareInstance();
        mSDK.setVideoFromUDP(true);
        mSDK.setSDKCallback(this);
        mSDK.setSDKStateEventCallback(this);
        mSDK.setSDKTimeAliveCallback(this);
        mSDK.setFileDirectory("AT96");
        mSDK.setUser("sample_user");
        mSDK.setPwd("PASSWORD_PLACEHOLDER");
        // The outcome arrives in connectStateChange. On failure that method schedules another
        // connect 1.5 s later for as long as the screen is visible.
        mSDK.connect(this);
    }

    /**
     * In portrait, re-reads the screen size and pulls back any block whose right edge now reaches
     * the screen width, so that it ends exactly at the edge. Width is 120 dp for Start and 100 dp
     * for others; e.g. width 1080 px, block at x 1000 with 300 px width gives 1300 ≥ 1080, so it
     * moves to 780. In landscape only the stored size changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            //横屏之前位置
            ScreenWidth = wm.getDefaultDisplay().getWidth();
            ScreenHeight = wm.getDefaultDisplay().getHeight();
            for (int i = 0; i < block_array.size(); i++) {
                BlockView tempBlock = block_array.get(i);
                // A block with a negative x is moved only when it lies at least a full screen
                // width off the left.
                if (tempBlock.point_x<0) {
                    if ((-1 * tempBlock.point_x) >= ScreenWidth) {
                        if (tempBlock.name.equals("Start")) {
                            tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_START_WIDTH, tempBlock.point_y);
                        } else {
                            tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_WIDTH, tempBlock.point_y);
                        }
                    }
                } else {
                    if (tempBlock.name.equals("Start")){
                        if (( tempBlock.point_x + IMAGE_START_WIDTH) >= ScreenWidth) {
                            if (tempBlock.name.equals("Start")) {
                                tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_START_WIDTH, tempBlock.point_y);
                            } else {
                                tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_WIDTH, tempBlock.point_y);
                            }
                        }
                    } else {
                        if ((tempBlock.name.equals("Start") ? tempBlock.point_x + IMAGE_START_WIDTH : tempBlock.point_x + IMAGE_WIDTH) >= ScreenWidth) {
                            if (tempBlock.name.equals("Start")) {
                                tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_START_WIDTH, tempBlock.point_y);
                            } else {
                                tempBlock.setLayoutFromPoint(ScreenWidth - IMAGE_WIDTH, tempBlock.point_y);
                            }
                        }
                    }
                }
            }
            // Redraws the parent so the moved blocks appear at their new positions.
            _root.invalidate();
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            ScreenWidth = wm.getDefaultDisplay().getWidth();
            ScreenHeight = wm.getDefaultDisplay().getHeight();
        }
    }

    /////-----sdk

    public boolean mVisible;

    /**
     * Frames are drawn only while the screen is resumed. While the hand-track view is visible, the
     * first frame creates the native detector from three asset model files and turns on tracking
     * and signals. After that every frame is passed to updateHandFrame.
     */
    @Override
    public void onVideoData(long stampMs, byte[] data, int w, int h) {
        if (mVisible)
            mSurfaceView.displayVideo(stampMs,w,h);

        if(mTrackView.getVisibility() == View.VISIBLE) {
            if (!mTrackView.nativeIsHandEnable()) {
                String[] models = {"yolov3_thumb_400_256.dlc",
                                   "yolov3_palm_128.dlc",
                                    "yolov3_palm_256.dlc"};

                // Creation is keyed to this frame's timestamp and size, and runs only once:
                // nativeIsHandEnable is true on later frames.
                mTrackView.nativeHandCreate(getAssets(), models, stampMs, w, h);

                mTrackView.nativeHandSignalInterval(1);

                mTrackView.nativeHandTrackEnable(true);
                mTrackView.nativeHandSignalEnable(true);
            }
            mTrackView.updateHandFrame(0);
        }
    }

    /**
     * Called on each SDK keep-alive tick. The recording counter advances only while recording, and
     * the Wi-Fi icon is reposted only when the freshly read level differs from the stored one.
     */
    @Override
    public void onAliveTimeout(int myTimealive) {

        if (mSDK.isRecordOpened()){
            mTimeSec++;
            delayHandler.post(mRecordRunnable);
        }
        int level = getCurWifiStrength(this);
        if (level != wifi_level){
            wifi_level = level;
            delayHandler.post(mWifiRunnable);
        }
    }

    @Override
    public void onStateEvent(Message eventMsg) {

        // Logs each event code so unhandled events can still be seen.
        Log.e("tag: ", "" + eventMsg.what);

        switch (eventMsg.what) {
            case C_PHONE_SNAPSHOT:
                // The shutter sound is played only while the video stream is open.
                if (mSDK.isVideoOpened())
                {
                    playSnapshotSound();
                }
                break;
            case C_BATTERY:
                // The battery payload is a byte array whose index 5 carries the level; comparing
                // with the stored value avoids resetting the same icon.
                byte[] received = (byte[]) eventMsg.obj;
                if (batteryLevel != received[5]) {
                    batteryLevel = received[5];
                    updateBatteryIcon(batteryLevel);
                }
                break;

            case C_PHONE_RECORD:
                break;
            default:
                break;
        }
    }


    /**
     * Levels 2 and 3 have their own icons; every other value, including 0, 1 and anything above 3,
     * shows rd_battery_1.
     */
    public void updateBatteryIcon(int battery) {
        int resId;
        if (battery == 2) {
            resId = R.drawable.rd_battery_2;
        } else {
            if (battery == 3) {
                resId = R.drawable.rd_battery_3;
            } else {
                resId = R.drawable.rd_battery_1;
            }
        }
        iv_battery.setImageResource(resId);
    }


    //---拍摄音频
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


    /**
     * Reads the current connection's RSSI and buckets it into five levels, 0 to 4, with
     * calculateSignalLevel. No connection info yields 0.
     */
    public int getCurWifiStrength(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return 0;

        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

    }


    @Override
    public void onHandState(boolean bHand) {

    }

    /**
     * Each signal callback turns signal reporting off and straight back on.
     */
    @Override
    public void onHandSignal(float x1, float y1, float x2, float y2, float score) {
        android.util.Log.e(TAG, "onHandSignal: ");
        mTrackView.nativeHandSignalEnable(false);
        mTrackView.nativeHandSignalEnable(true);
    }

    /**
     * Each track callback turns tracking off and straight back on.
     */
    @Override
    public void onHandTrack(float x1, float y1, float x2, float y2) {
        android.util.Log.e(TAG, "onHandTrack: ");
        mTrackView.nativeHandTrackEnable(false);
        mTrackView.nativeHandTrackEnable(true);
    }

    /**
     * Synchronized with stopCtrlTimer so the timer is never created and cancelled at once.
     * openFlyCtrl runs on every call, but only one Timer exists. It sends FlyData's packet every
     * 50 ms, 20 times a second, and only while the SDK reports control open, so every stick change
     * made elsewhere reaches the drone within about 50 ms.
     */
    private synchronized void startCtrlTimer() {
        mSDK.openFlyCtrl();
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mSDK.isFlyCtrlOpened())
                        mSDK.sendFlyCtrlData(FlyData.getFlyCtrlData());
                }
            }, 0, 50);
        }
    }

    /**
     * Follows the application-wide isThumbOpened flag: turned on, it shows a hidden track view and
     * enables detection; turned off, it hides the view and disables both detection modes.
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
     * Disables tracking and signals only if they are on, so repeated calls have no further effect.
     */
    private void closeTrack(){
        if (mTrackView.nativeIsHandTrackEnable()) {
            mTrackView.nativeHandTrackEnable(false);
        }
        if (mTrackView.nativeIsHandSignalEnable()) {
            mTrackView.nativeHandSignalEnable(false);
        }
    }

    /**
     * Acts only once the native detector exists. It is created by onVideoData on the first frame
     * while the view is visible, so an earlier call changes nothing and that creation enables both
     * modes itself.
     */
    private void openTrack(){
        if (mTrackView.nativeIsHandEnable()) {
            if (!mTrackView.nativeIsHandTrackEnable()) {
                mTrackView.nativeHandTrackEnable(true);
            }

            if (!mTrackView.nativeIsHandSignalEnable()) {
                mTrackView.nativeHandSignalEnable(true);
            }
        }
    }


    /**
     * 开启视频和流控
     * @param isSucc 是否连接上飞机
     */
    @Override
    public void connectStateChange(boolean isSucc) {
        // On success, opens the video into mSurfaceView and makes it visible, starts the control
        // sender and applies the hand-tracking setting.
        if(isSucc) {
            mSDK.openVideo(3, mSurfaceView);
            if(mSurfaceView.getVisibility() == View.GONE){
                mSurfaceView.setVisibility(View.VISIBLE);
            }

            startCtrlTimer();//开启定时器
            handOpenClose();
        }else{
            // Reconnection and the Wi-Fi reset happen only while the screen is shown; a paused
            // screen stops the retry loop.
            if(mVisible) { //---主界面是否还在显示
                if (wifi_level != 0) {
                    wifi_level = 0;
                    delayHandler.post(mWifiRunnable);//---UI更新
                }
                // Checks mVisible again when the delay ends, because the screen may have been
                // paused during the 1.5 s wait.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVisible) {
                            mSDK.connect(ProgramActivity.this);//---连接设备
                        }
                    }
                }, 1500);

                if (mSDK.isRecordOpened()) {
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            // Runs on every failure, visible or not, so no control packets are scheduled against a
            // dropped link.
            stopCtrlTimer();
        }
    }

    /**
     * Closes control, cancels the timer and clears the field. A cancelled java.util.Timer cannot
     * take new tasks, so the next startCtrlTimer must build a fresh one.
     */
    private synchronized void stopCtrlTimer() {
        mSDK.closeFlyCtrl();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
    }


    /**
     * Writes a fixed pattern into channels 1 to 4. startCommond applies it right before the
     * delayed take-off pulse, and the values stay until resetParameter overwrites them.
     */
    private void unLock(){
        FlyData.rudderData[4] = 0x2b;
        FlyData.rudderData[3] = 0x0c;
        FlyData.rudderData[1] = 0xeb;
        FlyData.rudderData[2] = 0x19;
    }

    /**
     * Clears channel 0 and puts channels 1 to 4 at 128, the middle value that the movement methods
     * offset from (left 88 and right 168 are 40 either side).
     */
    public void resetParameter() {
        FlyData.rudderData[0] = 0;
        FlyData.rudderData[1] = 128;
        FlyData.rudderData[2] = 128;
        FlyData.rudderData[4] = 128;
        FlyData.rudderData[3] = 128;
    }

    /**
     * Centres the sticks and raises the take-off/landing flag for 400 ms, which the 50 ms sender
     * carries in about eight packets. The same pulse is used to take off, to land and to abort.
     */
    private void onTakeoffClick() {
        resetParameter();
        FlyData.setTakeoffLanding();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlyData.clearTakeoffLanding();
            }
        }, 400);
    }



    //---FindViewById
    private void initView() {
        // Looks up every view, wires listeners, tracks Start's and the trash area's positions,
        // creates the Start block and restores the layout saved by the last onPause when one
        // exists.
        leftSide_takeOff = (ImageView) findViewById(R.id.leftSide_take_off);
        leftSide_navigation = (ImageView) findViewById(R.id.leftSide_navigation);
        leftSide_loop = (ImageView) findViewById(R.id.leftSide_loop);
        leftSide_land = (ImageView) findViewById(R.id.leftSide_land);

        command_board_land = (ImageView) findViewById(R.id.command_board_land_new);
        command_board_loop_close = (ImageView) findViewById(R.id.command_board_loop_close);
        command_board_loop_for_times = (ImageView) findViewById(R.id.command_board_loop_for_times);
        command_board_takeOff = (ImageView) findViewById(R.id.command_board_takeOff);
        _root = (ViewGroup) findViewById(R.id._root);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_bg = (ImageView) findViewById(R.id.background_bg);
        start = (ImageView) _root.findViewById(R.id.start);
        mSurfaceView = (GLRGBView) findViewById(R.id.surfaceview1);
        mTrackView = (UPHandView) findViewById(R.id.track_view);
        // Grey tip colour and a 0.02 threshold are the track view's settings; both callbacks point
        // back here.
        mTrackView.setTipColor(Color.GRAY);
        mTrackView.setThreshold(0.02f);
        mTrackView.setSignalCallback(this);
        mTrackView.setTrackCallback(this);

        //---Command board
        command_board = (LinearLayout) _root.findViewById(R.id.command_board);
        // Keeps the sliding command board drawn above blocks added later.
        command_board.bringToFront();

        tools_function = (LinearLayout) _root.findViewById(R.id.tools_function);
        trash_bg = (RelativeLayout) _root.findViewById(R.id.trash_bg);

        take_off = (ImageView) command_board.findViewById(R.id.command_board_takeOff);
        land = (ImageView) command_board.findViewById(R.id.command_board_land_new);

        up = (ImageView) command_board.findViewById(R.id.up);
        down = (ImageView) command_board.findViewById(R.id.down);
        forward = (ImageView) command_board.findViewById(R.id.forward);
        backward = (ImageView) command_board.findViewById(R.id.backward);
        left = (ImageView) command_board.findViewById(R.id.left);
        right = (ImageView) command_board.findViewById(R.id.right);
        left_yaw = (ImageView) command_board.findViewById(R.id.left_yaw);
        right_yaw = (ImageView) command_board.findViewById(R.id.right_yaw);
        photo = (ImageView) command_board.findViewById(R.id.photo);
        video = (ImageView) command_board.findViewById(R.id.video);
        turn = (ImageView) command_board.findViewById(R.id.turn);
        hover = (ImageView) command_board.findViewById(R.id.hover);

        save_file = (ImageView) findViewById(R.id.save_file);
        open_file = (ImageView) findViewById(R.id.open_file);
        stop = (ImageView) findViewById(R.id.stop);

        //---Start block
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) start.getLayoutParams();
        // Start is centred horizontally by a rule that the first drag removes and replaces with
        // explicit margins.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        start.setLayoutParams(layoutParams);
        start.setOnTouchListener(this);
        start.setOnClickListener(this);

        //---Onclick 事件
        btn_bg.setOnClickListener(this);
        leftSide_navigation.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        open_file.setOnClickListener(this);
        save_file.setOnClickListener(this);
        stop.setOnClickListener(this);

        //---setTouch事件
        command_board_takeOff.setOnTouchListener(this);
        command_board_land.setOnTouchListener(this);
        command_board_loop_for_times.setOnTouchListener(this);
        command_board_loop_close.setOnTouchListener(this);
        up.setOnTouchListener(this);
        down.setOnTouchListener(this);
        forward.setOnTouchListener(this);
        backward.setOnTouchListener(this);
        left.setOnTouchListener(this);
        right.setOnTouchListener(this);
        left_yaw.setOnTouchListener(this);
        right_yaw.setOnTouchListener(this);
        photo.setOnTouchListener(this);
        video.setOnTouchListener(this);
        turn.setOnTouchListener(this);
        hover.setOnTouchListener(this);

        //---NEW
        leftSide_navigation.setOnClickListener(this);
        leftSide_land.setOnClickListener(this);
        leftSide_takeOff.setOnClickListener(this);
        leftSide_loop.setOnClickListener(this);

        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);

        // Runs before every draw, so x and y follow Start even after it has been dragged;
        // returning true lets the draw continue.
        final ViewTreeObserver startObserver = start.getViewTreeObserver();
        startObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                y = start.getTop();
                x = start.getLeft();
                return true;
            }
        });


        // Refreshed before every draw so a change in the trash area's width is picked up before
        // the next drag.
        final ViewTreeObserver trashObserver = trash_bg.getViewTreeObserver();
        trashObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                range = trash_bg.getWidth();
                return true;
            }
        });
        createStart();
        // onPause empties this file and saves the current layout into it, so any content means
        // there is a layout to bring back.
        SharedPreferences temp_sp = getSharedPreferences("xp-temp-2019", Context.MODE_PRIVATE);
        Map<String, ?> allContent = temp_sp.getAll();
        if (allContent.size() > 0) {
            // readObj drops everything from the last "+", so the appended timestamp only satisfies
            // that format; the file actually read is "xp-temp-2019".
            readObj("xp-temp-2019" + "+" + TimeUtil.stampToDate(System.currentTimeMillis()));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Video frames are drawn, and a lost link is retried, only while the screen is shown.
        mVisible = true;
    }

    /**
     * Clears the temporary file synchronously, then saves the current layout into it. saveObj
     * skips history for this name. With more than 50 blocks, saveObj returns before writing, so
     * the file stays empty and nothing is restored next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mVisible = false;
        Log.v(TAG, "onPause");
        SharedPreferences sp = getSharedPreferences("xp-temp-2019", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        saveObj("xp-temp-2019");
    }


    @Override
    protected void onDestroy() {
        // Disconnects the SDK before releasing the native hand detector, then lets the activity
        // finish tearing down.
        mSDK.disconnect();
        mTrackView.nativeHandDestroy();
        super.onDestroy();
    }

    /**
     * Removes every block from both the list and the view tree through the iterator, so the list
     * is never changed while being walked. It then clears the loop and take-off flags and adds a
     * fresh Start block.
     */
    public void createNewFile() {
        Iterator<BlockView> iterator = block_array.iterator();
        while (iterator.hasNext()) {
            BlockView blockView = iterator.next();
            iterator.remove(); //---remove list elements
            _root.removeView(blockView);//---remove view elements
            ishaveLoop = false;
            isfind_take_off = false;
        }
        createStart();
    }


    //---Create start block
    public void createStart() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        ScreenHeight = wm.getDefaultDisplay().getHeight();
        lastX = (ScreenWidth / 2) - DisplayUtil.dip2px(this, 60);
        lastY = DisplayUtil.dip2px(this, 60);
        createBlock("Start", "0", false);
    }

    /**
     * Restores both inching values to 64 and lets FlyData set its own starting data.
     */
    private void initFlyData() {
        flapsInching = 64;
        elevatorInching = 64;
        FlyData.init();
    }

    private void onRockerCtrlClick() {
        tachApp.isGSensorOn = !tachApp.isGSensorOn;
    }

    /////----------------------------------------------------------------------------------------------------------------
    //// Bottom Dialog
    public void createSaveFileDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_save_file);
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER); // 设置dialog居中
        final ListView listView = (ListView) dialog.findViewById(R.id.list);
        final ImageView back = (ImageView)dialog.findViewById(R.id.back_to_new_file);
        final ImageView delete = (ImageView)dialog.findViewById(R.id.delete_file);
        final ImageView save = (ImageView)dialog.findViewById(R.id.save_file);
        final EditText et = (EditText)dialog.findViewById(R.id.inputText);

        final ArrayList<String> arr_list = new ArrayList<String>();
        SharedPreferences pre_data = getSharedPreferences("history", Context.MODE_PRIVATE);
        // Merges the stored history into set, so entries added earlier in this session and entries
        // on disk are listed together.
        Set set_data = pre_data.getStringSet("history",new HashSet<String>());
        if (set_data.size() > 0) {
            set.addAll(set_data);
            arr_list.addAll(set);
        }
        //---sort list according time
        Collections.sort(arr_list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String time1 = o1.substring(o1.lastIndexOf("+")+1);
                String time2 = o2.substring(o2.lastIndexOf("+")+1);
                String reg = "[-\\s:]";
                Long l1 = Long.valueOf(time1.replaceAll(reg, ""));
                Long l2 = Long.valueOf(time2.replaceAll(reg, ""));

                if (l1 > l2){
                    return -1;
                }else {
                    return 1;
                }
            }
        });

        final MyAdapter adapter = new MyAdapter(this, arr_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the selection and puts the sentinel back.
                if (adapter.selectItem == position) {
                    adapter.setSelectItem(-1);
                    delete_index = 88888;
                } else {
                    adapter.setSelectItem(position);
                    delete_index = position;
                }
                et.setText(arr_list.get(position));
                adapter.notifyDataSetInvalidated();
            }
        });


        attributes.width = DisplayUtil.dip2px(this, 400);
        attributes.height = DisplayUtil.dip2px(this, 300);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_index == 88888 || arr_list.size() <= 0 || delete_index > arr_list.size()-1) {
                    return;
                }
                // If the last row is deleted the box shows that same entry; otherwise it shows the
                // next one. E.g. three rows: deleting index 0 shows the old index 1, which becomes
                // index 0 after the removal.
                int index = (arr_list.size() == (delete_index + 1)) ? delete_index : delete_index + 1;
                et.setText(arr_list.get(index));
                set.remove(arr_list.get(delete_index));
                arr_list.remove(delete_index);
                adapter.notifyDataSetInvalidated();
                // Writes the shortened history at once, so the deletion persists even if the
                // dialog is simply closed.
                saveHistory();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewFile();
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name saves nothing, but the dialog still closes.
                if (et.getText().toString().length() > 0){
                    saveObj(et.getText().toString());

                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                delete_index = 88888;
            }
        });
        dialog.show();
    }


    //---Create save file function
    public void saveObj(String filename) {
        // History entries are name+"+"+timestamp, so the name is compared without its timestamp.
        boolean saved = false;
        for (Object item : set) {
            // Compares only the part before the last "+"; e.g. the entry "route+<stamp>" blocks
            // saving another file named "route".
            saved |= item.toString().substring(0, item.toString().lastIndexOf("+")).equals(filename);
        }
        if(saved){
            Toast.makeText(getApplicationContext(),"This name already exists", Toast.LENGTH_SHORT).show();
            return;
        }

        // More than 50 blocks aborts with a toast before anything is written.
        if(block_array.size() > 50){
            Toast.makeText(getApplicationContext(),"There are too many modules to save", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sp = getSharedPreferences(filename, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String steps;
        BlockView blockView;
        for (int x = 0; x < block_array.size(); x++) {//---save command
            blockView = block_array.get(x);
            editor.putString(String.valueOf(x), blockView.name);
        }
        for (int x = 100; x<block_array.size()+100; x++){//---save pos time
            blockView = block_array.get(x - 100);
            if (blockView.isLoopFunction){
                steps = blockView.steps + "+" + blockView.times;
                editor.putString(String.valueOf(x),steps);
            }else {
                editor.putString(String.valueOf(x),String.valueOf(blockView.text.getText()));
            }
        }
        for (int x = 200; x<block_array.size()+200; x++){//---save pos array
            blockView = block_array.get(x - 200);
            String pos = blockView.point_x + "+" + blockView.point_y;
            editor.putString(String.valueOf(x),pos);
        }

        // apply writes asynchronously. The following history update is independent of this write
        // finishing.
        editor.apply();

        // The temporary autosave name is never added to the history, so it never shows in the
        // dialogs.
        if (!filename.contains("xp-temp-2019")) {
            String item = filename + "+" + TimeUtil.stampToDate(System.currentTimeMillis());
            set.add(item);
            saveHistory();
        }
    }


    /**
     * filename must contain "+": the file opened is the part before the last one. Each of the
     * three key ranges is read in order until its first missing key, 50 at most. Then every
     * current block is removed and each saved block is rebuilt through createBlock. The position
     * list is expected to hold one entry per name.
     */
    public void readObj(String filename) { //cur fileNmae is contain save time
        SharedPreferences sp = getSharedPreferences(filename.substring(0,filename.lastIndexOf("+")), MODE_PRIVATE);
        String name;
        command.clear();
        command_time.clear();
        command_location.clear();

        for (int x = 0;x < 50;x++) {
            name = sp.getString(String.valueOf(x), null);
            if (name == null) {
                break;
            }
            command.add(name);
        }

        for (int x = 100;x < 150;x++) {
            name = sp.getString(String.valueOf(x), null);
            if (name == null) {
                break;
            }
            command_time.add(name);
        }

        for (int x = 200;x < 250;x++) {
            name = sp.getString(String.valueOf(x), null);
            if (name == null) {
                break;
            }
            command_location.add(name);
        }

        //刷新界面（全部删除起飞重新添加）
        for (int i = 0; i < block_array.size(); i++) {
            // Removes the views before clearing the list, because once the list is cleared the
            // views can no longer be found.
            _root.removeView(block_array.get(i));
        }
        block_array.clear(); //---remove list elements
        block_sort.clear(); //---clear to sort

        String index;
        String cur_pos, rec_x, rec_y;
        for (int i = 0; i < command.size(); i++) {
            index = (String)command.get(i);
            cur_pos = (String) command_location.get(i);
            // Splits "left+top" at the first "+"; e.g. "320+540" sets lastX 320 and lastY 540,
            // which createBlock then uses as margins.
            rec_x = cur_pos.substring(0,cur_pos.indexOf("+"));
            rec_y = cur_pos.substring(cur_pos.indexOf("+")+1);
            lastX = Integer.parseInt(rec_x);
            lastY = Integer.parseInt(rec_y);
            name = (String) command_time.get(i);
            createBlock(index, name, false);
        }
    }

    ////---First open file button
    public void createOpenFileDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_open_file);
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();

        window.setGravity(Gravity.CENTER); // 设置dialog居中
        final ListView listView = (ListView) dialog.findViewById(R.id.list);
        final ImageView back = (ImageView)dialog.findViewById(R.id.back_to_new_file);
        final ImageView delete = (ImageView)dialog.findViewById(R.id.delete_file);
        ImageView open_data = (ImageView)dialog.findViewById(R.id.open_file_blue);

        final ArrayList<String> arr_list = new ArrayList<String>();
        SharedPreferences pre_data = getSharedPreferences("history", Context.MODE_PRIVATE);
        Set set_data = pre_data.getStringSet("history",new HashSet<String>());
        if (set_data.size() > 0) {
            set.addAll(set_data);
            arr_list.addAll(set);
        }
        //---sort list according time
        Collections.sort(arr_list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String time1 = o1.substring(o1.lastIndexOf("+")+1);
                String time2 = o2.substring(o2.lastIndexOf("+")+1);
                String reg = "[-\\s:]";
                Long l1 = Long.valueOf(time1.replaceAll(reg, ""));
                Long l2 = Long.valueOf(time2.replaceAll(reg, ""));

                if (l1 > l2){
                    return -1;
                }else {
                    return 1;
                }
            }
        });
        final MyAdapter adapter = new MyAdapter(this, arr_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.selectItem == position) {
                    adapter.setSelectItem(-1);
                    delete_index = 88888;
                } else {
                    adapter.setSelectItem(position);
                    delete_index = position;
                }
                adapter.notifyDataSetInvalidated();
            }
        });

        attributes.width = DisplayUtil.dip2px(this, 400);
        attributes.height = DisplayUtil.dip2px(this, 300);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_index == 88888 || arr_list.size() <= 0 || delete_index > arr_list.size()-1)
                    return;

                set.remove(arr_list.get(delete_index));
                arr_list.remove(delete_index);
                adapter.notifyDataSetInvalidated();
                saveHistory();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewFile();
                dialog.dismiss();
            }
        });

        open_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open does nothing unless a row is selected and its index is still inside the
                // list.
                if (delete_index == 88888 || arr_list.size() <= 0 || delete_index > arr_list.size()-1)
                    return;//---unselect item

                String name = arr_list.get(delete_index);
                // The entry still carries its timestamp; readObj cuts it off to find the file.
                readObj(name);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                delete_index = 88888;
            }
        });

        dialog.show();
    }


    //---Save the name list
    public void saveHistory(){
        SharedPreferences es = getSharedPreferences("history", MODE_PRIVATE);
        SharedPreferences.Editor edit = es.edit();

        Set historyCopy = new HashSet();
        Iterator<String> iterator = set.iterator();
        while(iterator.hasNext()){
            historyCopy.add(iterator.next());
        }

        edit.putStringSet("history", historyCopy);
        edit.apply();
    }


    ////----------------------------------------------------------------------------------------------------------------
    public void functionHidingControl(String function){
        if (function.equals("tools")){
            tools_function.setVisibility(View.VISIBLE);
            command_board_loop_for_times.setVisibility(View.GONE);
            command_board_loop_close.setVisibility(View.GONE);
            command_board_land.setVisibility(View.GONE);
            command_board_takeOff.setVisibility(View.GONE);
        }else if(function.equals("loop")){
            tools_function.setVisibility(View.GONE);
            command_board_loop_for_times.setVisibility(View.VISIBLE);
            command_board_loop_close.setVisibility(View.VISIBLE);
            command_board_land.setVisibility(View.GONE);
            command_board_takeOff.setVisibility(View.GONE);
        }else if(function.equals("take_off")){
            tools_function.setVisibility(View.GONE);
            command_board_loop_for_times.setVisibility(View.GONE);
            command_board_loop_close.setVisibility(View.GONE);
            command_board_land.setVisibility(View.GONE);
            command_board_takeOff.setVisibility(View.VISIBLE);
        }else if(function.equals("land")){
            tools_function.setVisibility(View.GONE);
            command_board_loop_for_times.setVisibility(View.GONE);
            command_board_loop_close.setVisibility(View.GONE);
            command_board_land.setVisibility(View.VISIBLE);
            command_board_takeOff.setVisibility(View.GONE);
        }
        command_board.bringToFront();
        ObjectAnimator.ofFloat(command_board, "translationX", 0, DisplayUtil.dip2px(this, 380)).setDuration(200).start();
    }

    //---Onclick event
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.background_bg:
                // Slides the board 300 px left, which is how a tap on the background dismisses it.
                ObjectAnimator.ofFloat(command_board, "translationX", 0, -300).setDuration(200).start();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.leftSide_navigation:
                functionHidingControl("tools");
                break;

            case R.id.leftSide_loop:
                functionHidingControl("loop");
                break;

            case R.id.leftSide_take_off:
                functionHidingControl("take_off");
                break;

            case R.id.leftSide_land:
                functionHidingControl("land");
                break;

            case R.id.save_file:
                createSaveFileDialog();
                break;

            case R.id.open_file:
                createOpenFileDialog();
                break;

            case R.id.stop:
                // Stop works only during a flight. isCancel makes tasks not yet begun skip their
                // block, and the take-off/landing pulse is sent straight away.
                if (isFly){
                    isCancel = true;
                    isFly = false;
                    onTakeoffClick();
                    Toast.makeText(getApplicationContext(), "Drone flight aborted", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Starts only when the program passes checkTime, the executor is still accepting work and no
     * flight is running. checkTime also rebuilds block_sort, which startCommand reads two seconds
     * later. The channels are set now; at 1 s the take-off pulse, the up values and the reset are
     * posted with equal delays on the same looper, so they run in the order posted; at 3 s the
     * blocks are queued.
     */
    public void startCommond() {
        Context context = getApplicationContext();
        if (checkTime() && !(executorService.isTerminated()) && !isFly) {
            Toast.makeText(context, "Start!", Toast.LENGTH_SHORT).show();
            isFly = true;
            isCancel = false;
            stop.setImageResource(R.drawable.stop_red);
            unLock();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("Start-Command","Start-takeOff");
                    onTakeoffClick();
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("Start-Command","Start-UP");
                    up();
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("Start-Command","Start-reset");
                    resetParameter();
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("Start-Command","Start-command");
                    startCommand();
                }
            }, 3000);

        } else if ((isFly || executorService.isTerminated())) {
            Toast.makeText(context, "The drone is in flight", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queues each block of block_sort on the single worker. A task runs countDown, which only
     * schedules timers and returns, then sleeps the block's seconds plus the 2 s buffer, so the
     * next block starts only after that. E.g. blocks of 3 s and 2 s start at 0 s and 5 s. Each
     * task checks isCancel when it starts.
     */
    public void startCommand() {
        //---find loop relevant data
        for (int z = 0; z < block_sort.size(); z++) {
            if (block_sort.get(z).name.equals("loop")) {
                // A loop block's text is its repeat count. Its body, from the next block up to
                // close_loop, is queued that many times; e.g. loop 2 over forward and left queues
                // forward, left, forward, left.
                final int time = Integer.parseInt((String) block_sort.get(z).text.getText());
                for (int i = 0; i < time; i++) {
                    for (int j = z + 1; j < block_sort.size(); j++) {
                        if (!block_sort.get(j).name.equals("close_loop")) {
                            final String name = block_sort.get(j).name;
                            final String time_cd = (String ) block_sort.get(j).text.getText();
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isCancel) {
                                            countDown(Integer.parseInt(time_cd), name);
                                            String threadName = Thread.currentThread().getName();
                                            System.out.println("执行：，线程名称：" + threadName);
                                            Thread.sleep(Integer.parseInt(time_cd)*1000 + INERTIA_BUFFER_TIME);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // After the last repetition z jumps to the close_loop index, so the
                            // outer loop's increment resumes after it and the body is not queued
                            // once more as plain blocks.
                            if (i == (time - 1)) {
                                z = j;
                            }
                            break;
                        }
                    }
                }
            } else {
                final String name = block_sort.get(z).name;
                final String time_cd = (String) block_sort.get(z).text.getText();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isCancel) {
                                countDown(Integer.parseInt(time_cd), name);
                                String threadName = Thread.currentThread().getName();
                                System.out.println("执行：，线程名称：" + threadName);
                                Thread.sleep(Integer.parseInt(time_cd)*1000 + INERTIA_BUFFER_TIME);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }


    //---Check close_loop function
    boolean isFindCloseLoop = false;
    /**
     * With ascending true, looks from i onward for a close_loop at least two positions later,
     * leaving at least one block between. Otherwise it looks before i for a loop at least two
     * positions earlier. A partner that is too close does not end the search, so a farther match
     * still counts; e.g. loop at 2 with close_loop at 3 and 5 passes because of 5.
     */
    public Boolean isFindClose(int i, boolean ascending) {
        isFindCloseLoop = false;
        int start = 0;
        if (ascending) {
            start = i;
        }
        for (int x = start; x < (ascending?block_sort.size():i); x++) {
            BlockView temp = block_sort.get(x);
            if( ascending? temp.name.equals("close_loop") :temp.name.equals("loop")) {
                if( ascending? x - i > 1 : i - x > 1) {
                    isFindCloseLoop = true;
                    break;
                } else {
                    isFindCloseLoop = false;
                }
            }
        }

        if(!isFindCloseLoop) {
            Toast.makeText(getApplicationContext(), "The loop closure module must be behind the loop module and there must be other modules in between the two modules.", Toast.LENGTH_SHORT).show();
        }

        return isFindCloseLoop;
    }


    //---start button detect connect block
    public Boolean checkTime() {
        block_sort.clear();
        Boolean ischeck = false;
        int check_times = 0;
        for (int i = 0; i < block_array.size(); i++) {
            BlockView start = block_array.get(i);
            if (start.name.equals("Start")) {
                for (int x = 0; x < block_array.size(); x++) {
                    BlockView check = block_array.get(x);
                    // Compares right edges: Start's left plus its 120 dp width against the block's
                    // left plus its 100 dp width.
                    int check_y = start.point_x + IMAGE_START_WIDTH - check.point_x - IMAGE_WIDTH;
                    if (check_y >= -10 && check_y <= 10) {
                        if (!start.equals(check)) {
                            // block_sort follows block_array's order, which drags keep sorted by
                            // y, so the column normally reads from top to bottom.
                            if (start.point_y < check.point_y) {
                                if (!block_sort.contains(check)) {
                                    block_sort.add(check);
                                }
                                for (int y = 0; y < block_array.size(); y++) {
                                    BlockView compare = block_array.get(y);
                                    int compare_x = check.point_x - compare.point_x;
                                    if (compare_x >= -4 && compare_x <= 4) {
                                        check_times++;
                                        // check_times keeps growing over the scan, so the allowed
                                        // gap widens by one block height for each aligned block
                                        // met.
                                        if (compare.point_y - check.point_y <= IMAGE_HEIGHT * check_times) {
                                            if (!block_sort.contains(compare)) {
                                                block_sort.add(compare);//---Find out block belong to the same column
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }


        if (block_sort.size() == 0) {
            return false;
        }else {
            if (!block_sort.get(0).name.equals("take_off")){
                Toast.makeText(getApplicationContext(), "The first module must be taken off", Toast.LENGTH_SHORT).show();
                return false;
            }else if (!block_sort.get(block_sort.size()-1).name.equals("land")){
                Toast.makeText(getApplicationContext(), "The last module must be landing", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Each isFindClose call starts from a cleared flag, so a partner found for one block
            // does not count for the next.
            isFindCloseLoop = false;
            for (int i = 0; i < block_sort.size(); i++) {
                if (block_sort.get(i).name.equals("loop")){
                    if (!isFindClose(i, true)) {
                        return false;
                    }
                }
            }
            isFindCloseLoop = false;
            for (int r = 0; r < block_sort.size();r++) {
                if (block_sort.get(r).name.equals("close_loop")) {
                    if (!isFindClose(r, false)) {
                        return false;
                    }
                }
            }

            //---check time is overMax or 0
            int flyTime = 0;
            int LoopTime = 0;
            String temp_time;
            String time_loop;
            for (int i = 0; i < block_sort.size(); i++) {//---all flight time
                if (block_sort.get(i).name.equals("loop")) {
                    temp_time = (String) block_sort.get(i).text.getText();
                    LoopTime = 0;
                    // Stops one short of the end because the last block is land. On reaching
                    // close_loop, i jumps there so the outer increment steps past it and its own
                    // text is never added.
                    for (int x = i + 1; x < block_sort.size() - 1; x++) {//---start and end is fixed
                        if (block_sort.get(x).name.equals("close_loop")) {
                            i = x;
                            break;
                        }
                        time_loop = (String) block_sort.get(x).text.getText();
                        LoopTime += Integer.parseInt(time_loop);
                    }
                    flyTime += LoopTime * Integer.parseInt(temp_time);

                } else {
                    flyTime += Integer.parseInt((String) block_sort.get(i).text.getText());//---fly time
                }
            }

            // A total of 0 or over 30 seconds is rejected with a message explaining which.
            if (flyTime > 30 || flyTime == 0) {
                Toast.makeText(getApplicationContext(), (flyTime == 0) ? "Flight time is 0" : "Flying Time is Up to 30 Seconds.", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /**
     * Applies the block's stick values once a second from now until endTime, so a 3 s block
     * applies them at 0, 1 and 2 s. At endTime the sticks are reset, land ends the flight and
     * video stops recording; channel 0 is set to 255 for the 2 s buffer, and after it everything
     * is centred and the timer ends. A 0 s block's first tick is already at endTime, so it applies
     * nothing but still gets the reset and buffer.
     */
    public void countDown(int time, final String name) {
        long endTime = System.currentTimeMillis() + (1000 * time);
        Timer timer = new Timer();
        //timer1: interval execution
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // scheduledExecutionTime is when this run was due, so a tick late because of
                // scheduling is still judged by its slot.
                if (scheduledExecutionTime() >= endTime) {
                    cancel(); // the block's time is over: no tick due at or after endTime
                    return;
                }
                if (name.equals("up")) {
                    up();// UP
                } else if (name.equals("take_off")) {

                } else if (name.equals("land")) {
                    // A land block re-sends the 400 ms take-off/landing pulse on every tick of its
                    // duration.
                    onTakeoffClick();// 降落
                } else if (name.equals("down")) {
                    down(); //---down
                } else if (name.equals("forward")) {
                    forWard(); //---forWard
                } else if (name.equals("backward")) {
                    backWard(); //---backWard
                } else if (name.equals("left")) {
                    left(); //---left
                } else if (name.equals("right")) {
                    right(); //---right
                } else if (name.equals("left_yaw")) {
                    leftYaw(); //---left_yaw
                } else if (name.equals("right_yaw")) {
                    rightYaw(); //---right_yaw
                } else if (name.equals("photo")) {
                    onSnapshotClick(); // 拍照
                } else if (name.equals("video")) {
                    startRecordClick(); // 录像
                } else if (name.equals("turn")) {
                    leftYaw(); // 转体
                } else if (name.equals("hover")) {
                    // Hover centres the sticks again on every tick.
                    resetParameter(); // 悬停
                } else if (name.equals("land_takeOff")) {
                    down(); //---takeOff-down
                }

                Log.v(TAG, "==> countDown: " + name + ", data: " + FlyData.dataString());
            }
        }, 0, 1000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only land clears isFly; every other block has its sticks centred at the end of
                // its time.
                if (name.equals("land"))
                    isFly = false;
                else {
                    resetParameter();
                }
                if(name.equals("video")){
                    // Posted to delayHandler so the recording is closed from the handler's looper,
                    // not from the timer thread.
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecordClick();
                        }
                    });
                }
            }
        }, new Date(endTime));

        //惯性的时间buffer
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                android.util.Log.e(TAG, "开始中间值……");

                //---停止指令的惯性时间
                waitInertia();
            }
        },new Date(endTime));

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                resetParameter();
                android.util.Log.e(TAG, "结束中间值……");
                // The periodic task above has already ended at endTime; cancelling here ends the
                // timer's thread once the buffer is over.
                timer.cancel();
            }
        },new Date(endTime + INERTIA_BUFFER_TIME));
    }

    /**
     * 拍照
     */
    private void onSnapshotClick() {
        if (mSDK.isVideoOpened()) {
            if (mSDK.snapshot()) {
                playSnapshotSound();
            }
        } else {
            NotificationYesFragment notificationYesFragment = new NotificationYesFragment();
            notificationYesFragment.setContent(R.string.no_capture_of_not_previewing);
            notificationYesFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationYesFragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * 录制
     */
    private void startRecordClick() {
        if (mSDK.isVideoOpened()) {
            if (!mSDK.isRecordOpened()) {
                mSDK.openRecord();
            }
        } else {
            NotificationYesFragment notificationYesFragment = new NotificationYesFragment();
            notificationYesFragment.setContent(R.string.no_capture_of_not_previewing);
            notificationYesFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
            notificationYesFragment.show(getSupportFragmentManager(), "fix_type");
        }
    }

    /**
     * Safe to call when no recording is running; it does nothing then.
     */
    private void stopRecordClick() {
        if (mSDK.isRecordOpened()) {
            mSDK.closeRecord();
        }
    }


    //---UP
    public void up() {
        FlyData.rudderData[4] = 128;
        FlyData.rudderData[3] = 210;
    }


    //---Down
    public void down() {
        FlyData.rudderData[4] = 128;
        FlyData.rudderData[3] = 46;
    }


    //---Left_yaw
    public void leftYaw() {
        FlyData.rudderData[4] = 0x03;
        FlyData.rudderData[3] = 0x8d;
    }


    //---Right_yaw
    public void rightYaw() {
        FlyData.rudderData[4] = 0xfd;
        FlyData.rudderData[3] = 0x8d;
    }


    //---Left
    public void left() {
        FlyData.rudderData[1] = 88;
        FlyData.rudderData[2] = 128;
    }


    //---Right
    public void right() {
        FlyData.rudderData[1] = 168;
        FlyData.rudderData[2] = 128;
    }

    //---forward
    public void forWard() {
        FlyData.rudderData[1] = 128;
        FlyData.rudderData[2] = 168;
    }


    //---backWard
    public void backWard() {
        FlyData.rudderData[1] = 128;
        FlyData.rudderData[2] = 88;
    }


    //---wait inertia
    public void waitInertia() {
        FlyData.rudderData[0] = 255;
    }


    //---Interactive interface
    public void showInputNumber(BlockView block, View v) {

        if (input_array.size() <= 2) {
            TextView textView = (TextView) dialog.findViewById(R.id.showInputText);
            textView.setText(TextUtils.join("", input_array));
            block.setTextOrBgImg(TextUtils.join("", input_array), block.name);
        }
    }


    //---Block interactive input time
    public void setTime(BlockView block, View v) {
        // OK with no digit typed sets 0, never an empty time.
        if (input_array.isEmpty()) {
            input_array.add("0");
        }
        if (block.isLoopFunction){
            if (v == block.tv_steps) {
                block.setStepsAndTimes(TextUtils.join("", input_array),true);
            }else {
                block.setStepsAndTimes(TextUtils.join("", input_array), false);
            }
        } else {
            block.setTextOrBgImg(TextUtils.join("", input_array), block.name);
        }
        input_array.clear();
    }

    //---Create block
    public void createBlock(String path, final String text, boolean isLoop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        final BlockView blockView = new BlockView(this, null, isLoop);

        layoutParams.leftMargin = lastX;
        layoutParams.topMargin = lastY;
        if (!path.equals("Start")){
            layoutParams.width = isLoop ? IMAGE_LOOP_WIDTH : IMAGE_WIDTH;
            layoutParams.height = IMAGE_HEIGHT;
        }
        if (isLoop){
            blockView.setStepsAndTimes(path, true);
            blockView.setStepsAndTimes(text, false);
        }else {
            blockView.setTextOrBgImg(text, path);
        }
        blockView.setLayoutFromPoint(lastX, lastY);
        _root.addView(blockView);
        blockView.setMoveListener(this);
        block_array.add(blockView); //---add block according string to blockview list
        blockView.bringToFront();
        blockView.setClickedListener(new MyLovelyOnClickListener(blockView) {
            @Override
            public void onClick(View v) {
                // Blocks with these names take no value, so clicking them opens no pad.
                if (blockView.name.equals("take_off")||blockView.name.equals("land")||blockView.name.equals("btn_360")||blockView.name.equals("gesture"))
                return;

                // Digits left by a pad closed without OK do not carry over to this block.
                input_array.clear();
                // Each click builds a new pad dialog and stores it in the field, where
                // showInputNumber finds the label to update.
                dialog = new Dialog(ProgramActivity.this, R.style.Dialog);
                dialog.setContentView(R.layout.dialog_input);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();

                window.setGravity(Gravity.CENTER); // 设置dialog居于中央

                attributes.width = DisplayUtil.dip2px(ProgramActivity.this, 180);
                attributes.height = DisplayUtil.dip2px(ProgramActivity.this, 200);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.one:
                                // A digit is appended only while fewer than two are held, so
                                // pressing 1, 2 and 3 shows "12".
                                if (input_array.size() <= 1) {
                                    input_array.add("1");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.two:
                                if (input_array.size() <= 1) {
                                    input_array.add("2");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.three:
                                if (input_array.size() <= 1) {
                                    input_array.add("3");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.four:
                                if (input_array.size() <= 1) {
                                    input_array.add("4");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.five:
                                if (input_array.size() <= 1) {
                                    input_array.add("5");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.six:
                                if (input_array.size() <= 1) {
                                    input_array.add("6");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.seven:
                                if (input_array.size() <= 1) {
                                    input_array.add("7");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.eight:
                                if (input_array.size() <= 1) {
                                    input_array.add("8");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.nine:
                                if (input_array.size() <= 1) {
                                    input_array.add("9");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.zero:
                                if (input_array.size() <= 1) {
                                    input_array.add("0");
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.delete:
                                // Removes the last digit if there is one, then refreshes the
                                // display; with no digits the block shows an empty value.
                                if (input_array.size() > 0) {
                                    input_array.remove(input_array.size() - 1);
                                }

                                showInputNumber(blockView,v);
                                break;
                            case R.id.ok:
                                // setTime writes the value to the block and clears the digits
                                // before the pad closes.
                                setTime(blockView,v);
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                dialog.findViewById(R.id.two).setOnClickListener(listener);
                dialog.findViewById(R.id.three).setOnClickListener(listener);
                dialog.findViewById(R.id.four).setOnClickListener(listener);
                dialog.findViewById(R.id.five).setOnClickListener(listener);
                dialog.findViewById(R.id.six).setOnClickListener(listener);
                dialog.findViewById(R.id.seven).setOnClickListener(listener);
                dialog.findViewById(R.id.eight).setOnClickListener(listener);
                dialog.findViewById(R.id.nine).setOnClickListener(listener);
                dialog.findViewById(R.id.delete).setOnClickListener(listener);
                dialog.findViewById(R.id.ok).setOnClickListener(listener);
                dialog.findViewById(R.id.zero).setOnClickListener(listener);
                dialog.findViewById(R.id.one).setOnClickListener(listener);
                dialog.show();
            }
        });
    }


    /**
     * Maps a board tile to the block name createBlock, checkTime and countDown use; any other view
     * gives "".
     */
    public String checkBlockFunction(View view) { //---find which function did touch move at
        if (view == take_off) {
            return "take_off";
        } else if (view == command_board_land) {
            return "land";
        } else if (view == up) {
            return "up";
        } else if (view == down) {
            return "down";
        } else if (view == forward) {
            return "forward";
        } else if (view == backward) {
            return "backward";
        } else if (view == left) {
            return "left";
        } else if (view == right) {
            return "right";
        } else if (view == left_yaw) {
            return "left_yaw";
        } else if (view == right_yaw) {
            return "right_yaw";
        } else if (view == photo) {
            return "photo";
        } else if (view == video) {
            return "video";
        } else if (view == turn) {
            return "turn";
        } else if (view == hover) {
            return "hover";
        } else if (view == command_board_land_takeOff) {
            return "land_takeOff";
        } else if (view == command_board_loop_for_times) {
            return "loop";
        }else if (view == command_board_loop_close) {
            return "close_loop";
        }
        return "";
    }


    //---exchange list element function
    public static <T> void swap1(List<T> list, int srcIndex, int destIndex) {
        if (list == null) {
            throw new IllegalStateException("The list can not be empty...");
        }

        T mediumElem = list.get(srcIndex);
        if (srcIndex < destIndex) {
            for(int nStartIndex = srcIndex; nStartIndex < destIndex; ++nStartIndex) {
                list.set(nStartIndex, list.get(nStartIndex + 1));
            }
            list.set(destIndex, mediumElem);
        }

        if (srcIndex > destIndex) {
            for(int nStartIndex = srcIndex; nStartIndex > destIndex; --nStartIndex) {
                list.set(nStartIndex, list.get(nStartIndex - 1));
            }
            list.set(destIndex, mediumElem);
        }
    }


    public void findNearbyBlock(BlockView view, int x, int y) {
    }

    //---Create, move and delete blocks by touch
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int ex;
        ex = (int) event.getRawY();
        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN://---触摸屏幕-------------------------------
                if (ex >= 80) {
                    lastX = (int) event.getRawX();//---start触摸时的位置在屏幕上的坐标
                    lastY = (int) event.getRawY();
                    // A tile pressed on the board creates a new block at the tile's screen
                    // position, after checking whether take_off and land already exist.
                    if (v == command_board_land_takeOff || v == command_board_loop_close || v == command_board_loop_for_times || v == command_board_land_takeOff || v == take_off || v == up || v == down || v == forward || v == backward || v == left || v == right || v == left_yaw || v == right_yaw || v == photo || v == video ||
                            v == turn || v == hover || v == command_board_land) {
                        for (int i = 0; i < block_array.size(); i++) {
                            if (block_array.get(i).name.equals("take_off")) {
                                isfind_take_off = true;
                                break;
                            }
                        }

                        for (int z = 0; z < block_array.size(); z++) {
                            if (block_array.get(z).name.equals("land")) {
                                isfind_land = true;
                                break;
                            } else {
                                isfind_land = false;
                            }
                        }

                        //---only one take_off and one land block are allowed
                        if (!((isfind_take_off && v == take_off) || (isfind_land && v == command_board_land))) {
                            int[] pos = new int[2];
                            v.getLocationOnScreen(pos);
                            int x = pos[0];
                            int y = pos[1];
                            lastX = x;
                            lastY = y;
                            createBlock(checkBlockFunction(v), "0", false);//---function check
                        }
                    } else if (v == loop_btn) {
                        for (int i = 0; i < block_array.size(); i++) {
                            if (block_array.get(i).name.equals("loop")) {
                                ishaveLoop = true;
                                break;
                            }
                        }
                        // Only one loop block may exist at a time.
                        if (!ishaveLoop) {
                            createBlock("0", "0", true);
                        }
                    } else if (v.getParent() instanceof BlockView) {
                        // Touching the Start block's child view starts the program.
                        if (((BlockView) v.getParent()).name.equals("Start")) {
                            startCommond();
                        }
                    }
                    ObjectAnimator.ofFloat(command_board, "translationX", 0, -300).setDuration(200).start();
                }
                break;


            case MotionEvent.ACTION_MOVE:
                if (ex >= 80) {
                    // Board tiles are only pressed, not dragged, so moves over them are ignored.
                    if (v == command_board_land_takeOff || v == command_board_loop_close || v == command_board_loop_for_times || v == take_off || v == up || v == down || v == forward || v == backward
                            || v == left || v == right || v == left_yaw || v == right_yaw || v == photo || v == video || v == turn || v == hover || v == command_board_land || v == leftSide_loop) {
                        break;
                    }

                    //---Start模块拖动时不显示垃圾箱
                    if (!((BlockView) v.getParent()).name.equals("Start")){
                        trash_bg.setVisibility(View.VISIBLE);
                    }
                    // 块移动的距离
                    int x_offset = (int) event.getRawX() - lastX;
                    int y_offset = (int) event.getRawY() - lastY;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    int l = v.getLeft() + x_offset;
                    int t = v.getTop() + y_offset;

                    // Blocks whose right edge lies within 30 px of Start's right edge are in
                    // Start's column and do not follow the finger. E.g. Start left 360 px and
                    // width 360 px: a 300 px block at l = 420 gives 420 + 300 − 360 − 360 = 0, so
                    // it stays put.
                    int start_l_offset = (l + IMAGE_WIDTH) - x - IMAGE_START_WIDTH;
                    if (start_l_offset >= -30 && start_l_offset <= 30 && v != start) {//---taking-off column can not move
                        _root.invalidate();
                        return true;
                    }

                    //---Remove the moved block from the sorted list
                    block_sort.remove(v.getParent());
                    if (v != start) {//---Start图标不允许进行赋值，影响layout中获取宽和高
                        BlockView blockView = (BlockView) v.getParent();
                        if (blockView.isLoopFunction){
                            layoutParams.width = IMAGE_LOOP_WIDTH;

                        } else {
                            if (!blockView.name.equals("Start")){
                                if (blockView.name.equals("land_takeOff")){
                                    layoutParams.width = IMAGE_LOOP_WIDTH;
                                } else {
                                    layoutParams.width = IMAGE_WIDTH;
                                }
                            }

                            if (!blockView.name.equals("Start")) {
                                //---Start模块不能赋予高度
                                layoutParams.height = v.equals(start)?IMAGE_START_HEIGHT:IMAGE_HEIGHT;
                                int check_toDelete;
                                if (blockView.name.equals("loop")){
                                    check_toDelete = l + IMAGE_WIDTH;
                                }else {
                                    check_toDelete = l + IMAGE_WIDTH;
                                }
                                // A move that would push the block off the left, right or bottom
                                // edge is refused and the block stays where it was.
                                if (l < 0 || (check_toDelete) > ScreenWidth || t + IMAGE_HEIGHT > ScreenHeight) {
                                    _root.invalidate();
                                    return true;
                                }
                            } else {
                                int check_toDelete;
                                check_toDelete = l + IMAGE_START_WIDTH;
                                if (l < 0 || check_toDelete > ScreenWidth || t + IMAGE_START_HEIGHT > ScreenHeight) {
                                    _root.invalidate();
                                    return true;
                                }
                            }
                        }
                        // 不能让bar越过父控件
                    }

                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);// 清除已设置的居中规则,
                    layoutParams.leftMargin = l;// 更新到布局控件模型中去
                    layoutParams.topMargin = t;

                    // 刷新位置x y(板块相对于父布局相对位置)
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    if (v != start) {
                        //将block_array按照y值从小到大排序
                        Collections.sort(block_array, new Comparator<BlockView>() {
                            @Override
                            public int compare(BlockView o1, BlockView o2) {
                                return o1.point_y > o2.point_y ? 1:-1;
                            }
                        });

                        int sortNum = 0;
                        for (int x = 0; x < block_array.size(); x++) {
                            BlockView check = block_array.get(x);
                            BlockView target = (BlockView) v.getParent();
                            int check_y = target.point_x + IMAGE_WIDTH - check.point_x - IMAGE_START_WIDTH;
                            int check_y2 = target.point_x + IMAGE_START_WIDTH - check.point_x - IMAGE_WIDTH;

                            if (target.name.equals("Start")) {
                                // Dragging Start restacks the blocks lined up with its right edge
                                // within 40 px below it. The first sits at Start's top plus its
                                // height minus 13 px, and each further block sits IMAGE_HEIGHT −
                                // 20 px lower; at 90 px block height that step is 70 px, leaving a
                                // 20 px overlap.
                                if (check_y2 >= -40 && check_y2 <= 40) {//---start图标
                                    if (!check.equals(target)) {
                                        if (target.point_y < check.point_y) {
                                            sortNum++;
                                            check.setLayoutFromPoint(target.point_x + IMAGE_START_WIDTH - IMAGE_WIDTH, target.point_y + IMAGE_START_HEIGHT - 13 + ((sortNum==1)?0:IMAGE_HEIGHT-20)*(sortNum-1));
                                        }
                                    }
                                }
                            } else if (check.name.equals("Start")) {
                                if (check_y >= -6 && check_y <= 6) {//---start图标
                                    if (!check.equals(target)) {
                                        // A block dragged upward to within Start's height plus 20
                                        // px below Start snaps under it, 16 px less than Start's
                                        // height down.
                                        if (target.point_y > check.point_y && target.point_y - check.point_y <= IMAGE_START_HEIGHT + 20) {
                                            if (t <= target.point_y) {
                                                layoutParams.leftMargin = check.point_x + IMAGE_START_WIDTH - IMAGE_WIDTH;
                                                layoutParams.topMargin = check.point_y + (IMAGE_START_HEIGHT - 16);//---Spare space for block
                                            }
                                        }
                                    }
                                }
                            } else {
                                int check_x = target.point_x - check.point_x;
                                if (check_x >= -8 && check_x <= 8 && !check.equals(target) && !target.name.equals("Start")) {
                                    // Within the same column, a block moving upward to just under
                                    // another, within one height plus 20 px, snaps IMAGE_HEIGHT −
                                    // 20 below it, except under land. Blocks farther down are
                                    // pushed below the dragged block in steps of IMAGE_HEIGHT − 20
                                    // from t.
                                    if (target.point_y > check.point_y && target.point_y - check.point_y <= IMAGE_HEIGHT + 20) {// 如果 点 到相同的位置，就插到中途
                                        if (t <= target.point_y && !check.name.equals("land")) {
                                            layoutParams.leftMargin = check.point_x;
                                            layoutParams.topMargin = check.point_y + (IMAGE_HEIGHT - 20);//---Spare space for block
                                        }
                                    } else if (target.point_y < check.point_y) {
                                        sortNum++;
                                        if (!target.name.equals("land")) {
                                            if (check.name.equals("land")) {
                                                check.setLayoutFromPoint(l, (IMAGE_HEIGHT - 20) * sortNum + t);
                                                // After placing land, the counter steps back, so the
                                                // next block gets the same slot number.
                                                sortNum--;
                                            } else {
                                                check.setLayoutFromPoint(l, (IMAGE_HEIGHT - 20) * sortNum + t);
                                            }
                                        } else {
                                            target.setLayoutFromPoint(l, (IMAGE_HEIGHT - 20) * sortNum + t);
                                        }
                                    }
                                }
                            }
                        }

                        BlockView target = (BlockView) v.getParent();
                        // The stored point is taken from the final margins, so later sorting and
                        // column checks use the snapped position.
                        target.point_y = layoutParams.topMargin;
                        target.point_x = layoutParams.leftMargin;
                    }

                    //---check whether it was dragged into the trash area
                    BlockView blockView_new = (BlockView) v.getParent();
                    // The block is deleted once its right edge is at or left of the trash area's
                    // width; Start can never be deleted.
                    if (l + IMAGE_WIDTH <= range && !blockView_new.name.equals("Start")) {
                        BlockView target = (BlockView) v.getParent();
                        int num = 0;
                        Iterator<BlockView> iterator = block_array.iterator();
                        while (iterator.hasNext()) {
                            BlockView block1 = iterator.next();
                            int y = target.point_x - block1.point_x;
                            if (y >= -4 && y <= 4) { //---如果拖入垃圾箱区域，删除本模块以及同列模块
                                if (!target.equals(block1)) { //---不是被拖动的自身模块
                                    num++;
                                    // Also deletes the blocks under it in the same column, within
                                    // 4 px of its x. The allowed gap grows by one block height for
                                    // each other column block met, so a stack below it goes with
                                    // it.
                                    if (block1.point_y > target.point_y && block1.point_y - target.point_y <= IMAGE_HEIGHT * num) {
                                        iterator.remove();
                                        _root.removeView(block1);
                                    }
                                }
                            }
                        }

                        _root.removeView(target);
                        // Removed from the list by index only if it is still there.
                        int number = block_array.indexOf(target);
                        if (number != -1) {
                            block_array.remove(number);
                        }
                        trash_bg.setVisibility(View.GONE);
                        if (block_array.size() == 0) {
                            ishaveLoop = false;
                            isfind_take_off = false;
                        }

                        // Flags are recomputed from the blocks that remain, so deleting the only
                        // loop or take_off block lets the board create one again.
                        for (int i = 0; i < block_array.size(); i++) {
                            if (block_array.get(i).name.equals("loop")) {
                                ishaveLoop = true;
                                break;
                            } else {
                                ishaveLoop = false;
                            }
                        }

                        for (int i = 0; i < block_array.size(); i++) {
                            if (block_array.get(i).name.equals("take_off")) {
                                isfind_take_off = true;
                                break;
                            } else {
                                isfind_take_off = false;
                            }
                        }
                    }
                    // Applies the new margins, or the snapped ones, to the dragged view.
                    v.setLayoutParams(layoutParams);
                }
                break;

            case MotionEvent.ACTION_UP: //---状态 抬起
                trash_bg.setVisibility(View.GONE);
                break;

            // A second finger lifting also hides the trash area.
            case MotionEvent.ACTION_POINTER_UP: //---其它触摸点 抬起
                trash_bg.setVisibility(View.GONE);
                break;
        }
        _root.invalidate();
        return true;
    }
}
