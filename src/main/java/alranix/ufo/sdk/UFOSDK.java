/*
 * Singleton facade for a Wi-Fi camera device: it logs in over a TCP command channel, receives
 * video over UDP and decodes, plays, records or snapshots the stream. Outgoing commands are
 * packets built by ByteUtils and sent through sendBytes. Replies and media come back through the
 * TcpClient and StreamParser callbacks at the end of the class, and onData routes each typed
 * packet to dispatchCommand, the decoder, the recorder or the audio player. The shared int states
 * (connect, video, audio, record, tf) gate which public calls act. The device's replies move those
 * states forward, so a call such as openVideo only takes effect after connect has reached state 4.
 */
package alranix.ufo.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import alranix.ufo.sdk.bk.BKSDK;
import alranix.ufo.sdk.codec.AdpcmCodec;
import alranix.ufo.sdk.codec.FFVideoScale;
import alranix.ufo.sdk.net.BroadcastSender;
import alranix.ufo.sdk.net.TcpClient;
import alranix.ufo.sdk.net.UdpReceiver;
import alranix.ufo.sdk.pipeline.AudioPlayThread;
import alranix.ufo.sdk.pipeline.BaseDecodeThread;
import alranix.ufo.sdk.pipeline.FFDecodeThread;
import alranix.ufo.sdk.pipeline.HardwareDecodeThread;
import alranix.ufo.sdk.pipeline.RecordThread;
import alranix.ufo.sdk.video.ByteUtils;
import alranix.ufo.sdk.video.FileUtils;
import alranix.ufo.sdk.video.OrderedStreamParser;
import alranix.ufo.sdk.video.StreamParser;
import alranix.ufo.sdk.video.VideoConstants;
import alranix.ufo.sdk.view.GLBeautyRGBView;
import alranix.ufo.sdk.view.GLRGBView;
import alranix.ufo.sdk.view.GLYUVView;
import alranix.ufo.sdk.view.VTextureView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UFOSDK implements TcpClient.SocketListener, StreamParser.FrameListener {

    static {
        // Runs once, when the class is first initialized; if the library can't be loaded this
        // throws UnsatisfiedLinkError and no UFOSDK can be created.
        System.loadLibrary("UFOSDK");
    }

    public static final String SDK_LOG_TAG = "SDK_LOG_TAG: ";
    private static final String RECORD_DIR = "/DCIM/UFO";
    private static final int HEARTBEAT_INTERVAL = 1;

    private SDK_USER_TYPE userType = SDK_USER_TYPE.USER_GD;
    private String userName;
    private String password;
    private String ssidFilterRegex;
    private String fileDirectory = RECORD_DIR;


    /**
     * Heartbeat period handed to TcpClient at construction and reported back through
     * UFOSDKTimeAliveCallback on every keep-alive.
     */
    private int aliveSeconds = HEARTBEAT_INTERVAL;
    // 0 未连接 / 2 连接中 / 4 已连接
    private int connectState;
    // 0 关闭 / 1 打开中 / 2 已打开
    private int videoState;
    // 0 关闭 / 1 打开中 / 2 已打开
    private int audioState;
    /**
     * Only 0 (no local recording) and 2 (RecordThread running) are ever assigned here.
     */
    private int recordState;
    /**
     * Guards tfFileOpen. It is set to 1 there, then overwritten by the 0x8F46 reply in updateState
     * and cleared in resetConnection. When it equals 2, onData passes audio through without ADPCM
     * decoding.
     */
    private int tfState;
    private boolean beautyEnabled;
    /**
     * When true, openVideo also starts a UdpReceiver whose OrderedStreamParser feeds frames into
     * onData.
     */
    private boolean videoFromUdp = true;
    private float beautyLevel;
    private float beautyTone;

    private Context context;

    private TcpClient socketClient;
    private BroadcastSender flyCtrlController;
    private BaseDecodeThread videoDecoder;
    private AudioPlayThread audioPlayer;
    private RecordThread videoRecorder;
    private StreamParser packetParser;

    private UdpReceiver videoRequester;
    private int videoWidth;
    private int videoHeight;
    private int streamType;
    private int videoTimestamp;
    /**
     * Package-visible counters for the BK path: bkVideoData bumps frameCount and refreshes
     * lastFrameTime, and bkSDKStop clears frameCount.
     */
    int frameCount;
    long lastFrameTime;
    private View displayView;
    private boolean scaleEnabled;
    private boolean scale720Enabled;
    private boolean scale1080Enabled;
    /**
     * Taken from the last 0x8F10 reply and used by didLostVideoData to choose which resend request
     * to send.
     */
    private boolean videoLossPending;
    private BKSDK bkSdk;


    /**
     * Resizes each saved snapshot to scaledWidth x scaledHeight. startDecode attaches it only when
     * scaling is on at that moment.
     */
    private BaseDecodeThread.ImageSaveListener imageSaveListener = new BaseDecodeThread.ImageSaveListener() {
        @Override
        public void onImageSaved(String path) {
            if (scaleEnabled) {
                FileUtils.resizeImageFile(path, scaledWidth, scaledHeight);
            }
        }
    };
    private BaseDecodeThread.BeautyCallback beautyImageListener = new BaseDecodeThread.BeautyCallback() {
        @Override
        public void onCreateBeautyImage(String path) {
            FileUtils.saveBeautyImage(context, path, beautyLevel, beautyTone);
        }
    };
    /**
     * Scales a finished recording in place by moving the original aside and writing the scaled
     * copy under the original name.
     */
    private RecordThread.VideoSaveListener recordSavedListener = new RecordThread.VideoSaveListener() {
        @Override
        public void onVideoSaved(String path) {
            if (scaleEnabled) {
                File file = new File(path);
                // For /x/a.mp4 the temporary name is /x/tempa.mp4, in the same folder.
                String tempPath = file.getParent() + File.separator + "temp" + file.getName();
                File tempFile = new File(tempPath);
                file.renameTo(tempFile);
                // A negative return means scaling failed: the partial output is deleted and the
                // original is renamed back. On success only the temporary original is deleted.
                int ret = new FFVideoScale().videoScale(tempPath, path, scaledWidth, scaledHeight);
                if (ret < 0) {
                    new File(path).delete();
                    tempFile.renameTo(file);
                } else {
                    new File(tempPath).delete();
                }
                Log.e(SDK_LOG_TAG, " file: " + tempPath + " ,ret=" + ret);
            }
        }
    };
    /**
     * Target size for snapshot and recording scaling, chosen in onVideoInfoChange from the source
     * resolution and the setScale flags.
     */
    private int scaledWidth;
    private int scaledHeight;
    private UFOSDKCallback sdkCallback;

    private UFOSDK() {
        initUserConfig();
    }

    public static String getSDKVersion() {
        return "V9.1";
    }

    /**
     * The holder class below is initialized lazily, so the instance and its Handler are created on
     * the first call to this method.
     */
    public static UFOSDK shareInstance() {
        return UFOSDKSingleton.sInstance;
    }

    private static class UFOSDKSingleton {
        private static UFOSDK sInstance = new UFOSDK();
        /**
         * A no-argument Handler binds to the Looper of the thread that initializes this holder.
         * The first shareInstance call must therefore come from a Looper thread, usually the main
         * thread, and every posted callback then runs there.
         */
        private static Handler sHandler = new Handler();
    }

    private enum SDK_USER_TYPE {
        USER_HJH,
        USER_GD,
        USER_WL,
        USER_CX,
        USER_CX_STAR,
        USER_CAR
    }

    public interface UFOSDKTimeAliveCallback {
        void onAliveTimeout(int timeOut);
    }

    public interface UFOSDKStateEventCallback {
        void onStateEvent(Message msg);
    }

    public interface UFOSDKCallback {
        void connectStateChange(boolean isConnected);

        void onVideoData(long presentationTimeUs, byte[] data, int width, int height);
    }

    private UFOSDKTimeAliveCallback timeAliveCallback;
    private UFOSDKStateEventCallback stateEventCallback;

    /**
     * Sends the new SSID only while connected and only if isValidSsid accepts it. Because the
     * check limits it to printable ASCII, getBytes yields one byte per character.
     */
    public boolean setWIFISSID(String ssid) {
        if (isConnected() && isValidSsid(ssid)) {
            byte[] packet = ByteUtils.buildDataPacket((short) 0x0F30, (byte) 0, ssid.getBytes());
            sendBytes(packet);
            return true;
        }
        return false;
    }

    /**
     * SDK客户端逻辑：
     * 首先调用connect（）方法连接设备；
     */
    public boolean connect(Context context) {
        // checkWifiSsid returns true when the phone's SSID is unusable or doesn't match
        // ssidFilterRegex. With no filter set, the Wi-Fi check is skipped entirely.
        if (ssidFilterRegex == null || !checkWifiSsid(context)) {
            if (connectState == 0) {
                connectState = 2;
                if (socketClient == null) {
                    socketClient = new TcpClient(this, aliveSeconds);
                }
                // Connecting runs on its own thread. Progress comes back through
                // socketDidConnected and then the 0x8F10 reply, which sets connectState to 4.
                new Thread(socketClient).start();
            }
            // Also returns true when a connection is already in progress or established, because
            // only state 0 starts a new thread.
            return true;
        }
        return false;
    }

    /**
     * Only asks the device to end the session. The local teardown happens later, in
     * resetConnection, when the socket reports it is closed.
     */
    public boolean disconnect() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F10, 1);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    /**
     * 用户名/登录密码
     */
    public void setUser(String user) {
        userName = user;
    }

    public void setPwd(String pwd) {
        password = pwd;
    }

    /**
     * 回调函数
     */
    public void setSDKCallback(UFOSDKCallback mSdkCallback) {
        sdkCallback = mSdkCallback;
    }

    /**
     * 保持连接定时器回调函数
     */
    public void setSDKTimeAliveCallback(UFOSDKTimeAliveCallback mSdkTimeAliveCallback) {
        timeAliveCallback = mSdkTimeAliveCallback;
    }

    /**
     * 设备状态事件回调
     */
    public void setSDKStateEventCallback(UFOSDKStateEventCallback mStateEventCallback) {
        stateEventCallback = mStateEventCallback;
    }

    public void deInit() {
    }

    /**
     * Generic command sender. With null data the mode becomes an int parameter. Otherwise it is
     * cast to a byte, so only its low 8 bits survive (300 becomes 44).
     */
    public boolean otherCmdSend(int cmdType, int mode, byte[] data) {
        if (isConnected()) {
            byte[] packet;
            if (data == null) {
                packet = ByteUtils.buildParamPacket((short) cmdType, mode);
            } else {
                packet = ByteUtils.buildDataPacket((short) cmdType, (byte) mode, data);
            }
            sendBytes(packet);
            return true;
        }
        return false;
    }

    /**
     * 开启飞控传输通道
     */
    public boolean openFlyCtrl() {
        // The sender is reused until closeFlyCtrl discards it. Its open result is returned as-is.
        if (flyCtrlController == null) {
            flyCtrlController = new BroadcastSender();
        }
        return flyCtrlController.open();
    }

    /**
     * 关闭飞控传输通道
     */
    public boolean closeFlyCtrl() {
        if (flyCtrlController != null) {
            flyCtrlController.close();
            flyCtrlController = null;
        }
        return true;
    }

    /**
     * Reports true as soon as a sender object exists, even if its open call failed.
     */
    public boolean isFlyCtrlOpened() {
        return flyCtrlController != null;
    }

    /**
     * 传输飞控数据
     */
    public boolean sendFlyCtrlData(byte[] data) {
        if (flyCtrlController != null && data != null) {
            return flyCtrlController.send(data);
        }
        return false;
    }

    /**
     * 打开视频
     */
    public boolean openVideo(int modeIndex) {
        Log.e(SDK_LOG_TAG, "openVideo: video state: " + videoState);
        // State 1 blocks repeated opens until the device's 0x8F11 reply or startDecode sets the
        // video state again.
        if (isConnected() && videoState == 0) {
            videoState = 1;
            byte[] packet = ByteUtils.buildParamPacket2((short) 0x0F11, 0, modeIndex);
            boolean flag = sendBytes(packet);
            // The returned flag reflects only the TCP send. The UDP receiver is started whether or
            // not that send went through.
            if (videoFromUdp) {
                if (videoRequester == null) {
                    videoRequester = new UdpReceiver(new OrderedStreamParser(this));
                }
                videoRequester.start();
            }
            return flag;
        }
        return false;
    }

    public boolean openVideo(int modeIndex, View displayView) {
        this.displayView = displayView;
        return openVideo(modeIndex);
    }

    /**
     * 关闭视频
     */
    public boolean closeVideo() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F11, 1);
            sendBytes(bytes);
        }
        // The decoder is not stopped here; that happens in stopDecode, reached from updateState,
        // resetConnection or bkSDKStop.
        if (videoRequester != null) {
            videoRequester.close();
            videoState = 0;
        }
        return true;
    }

    public boolean isVideoOpened() {
        return videoState == 2;
    }

    /**
     * 拍照
     */
    public boolean snapshot() {
        // The device may report open video before the video info has started a decoder.
        if (isVideoOpened() && videoDecoder != null) {
            String filePath = FileUtils.newTimestampedPath(fileDirectory, FileUtils.imageDir, ".jpg");
            videoDecoder.saveSnapshot(filePath);
            return true;
        }
        return false;
    }

    /**
     * 打开录像
     */
    public boolean openRecord() {
        return openRecord(0);
    }

    public boolean openRecord(int fps) {
        // Recording needs open video with a decoder, no recording in progress and a known frame
        // width. An fps of 0 keeps the recorder's own frame rate.
        if (isVideoOpened() && videoDecoder != null && !isRecordOpened() && videoWidth > 0) {
            // The state is set before the thread starts, so a second openRecord call arriving
            // meanwhile is refused by isRecordOpened.
            recordState = 2;
            videoRecorder = new RecordThread(fileDirectory, streamType, videoWidth, videoHeight, isAudioOpened());
            if (fps > 0) {
                videoRecorder.setVideoFrame(fps);
            }
            videoRecorder.start();
            // Saves a still from the running decoder as the recording's thumbnail.
            videoDecoder.saveSnapshot(videoRecorder.getThumbnailPath());
            if (scaleEnabled) {
                videoRecorder.setListener(recordSavedListener);
            }
            return true;
        }
        return false;
    }

    /**
     * 关闭录像
     */
    public boolean closeRecord() {
        // Clears the state first so that onData and bkVideoData stop feeding the recorder once the
        // reference is cleared.
        if (isRecordOpened()) {
            recordState = 0;
            videoRecorder.stopRecording();
            videoRecorder = null;
        }
        return true;
    }

    public boolean isRecordOpened() {
        return recordState == 2;
    }

    public int getVideoTimestamp() {
        return videoTimestamp;
    }

    public boolean isConnected() {
        return connectState == 4;
    }

    /**
     * 摄像头 翻转
     */
    public boolean videoFlip() {
        if (isVideoOpened()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F22, 1);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    /**
     * 摄像头 镜像
     */
    public boolean videoMirror() {
        if (isVideoOpened()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F23, 1);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    /**
     * 音頻
     */
    public boolean openAudio() {
        // Moves to state 1 and waits for the device's 0x8F12 reply, whose state 2 creates the
        // player in onAudioStateChanged.
        if (isConnected() && audioState == 0) {
            audioState = 1;
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F12, 0);
            return sendBytes(bytes);
        }
        return false;
    }

    public void closeAudio() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F12, 1);
            sendBytes(bytes);
        }
        // audioState returns to 0 only if a player exists; a pending state 1 with no player stays
        // as it is.
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
            audioPlayer = null;
            audioState = 0;
        }
    }

    public boolean isAudioOpened() {
        return audioState == 2;
    }

    public boolean tfOpenRecord() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F14, 0);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    public boolean tfCloseRecord() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildParamPacket((short) 0x0F14, 1);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    public boolean tfSnapshot() {
        if (isConnected()) {
            byte[] bytes = ByteUtils.buildPacket((short) 0x0F15);
            sendBytes(bytes);
            return true;
        }
        return false;
    }

    /**
     * 文件夹路径
     */
    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String dir) {
        fileDirectory = dir;
    }

    /**
     * Only one device file request can be pending. tfFileClose doesn't reset tfState; a later
     * 0x8F46 reply or a disconnect does.
     */
    public boolean tfFileOpen(String filePath) {
        if (isConnected() && tfState == 0) {
            tfState = 1;
            byte[] packet = ByteUtils.buildDataPacket((short) 0x0F46, (byte) 0, filePath.getBytes());
            sendBytes(packet);
            return true;
        }
        return false;
    }

    public void tfFileClose() {
        if (isConnected()) {
            byte[] packet = ByteUtils.buildParamPacket((short) 0x0F46, 1);
            sendBytes(packet);
        }
    }

    /**
     * 获取保存图片列表
     */
    public List<File> getPictureFiles() {
        // A null result from FileUtils is passed on unchanged; a list comes back newest first.
        List<File> photoFilesArray = FileUtils.listImages(fileDirectory);
        if (photoFilesArray != null) {
            sortByModifiedTime(photoFilesArray);
        }
        return photoFilesArray;
    }

    /**
     * 获取录像列表
     */
    public List<File> getRecordFiles() {
        List<File> recordFilesArray = FileUtils.listVideos(fileDirectory);
        if (recordFilesArray != null) {
            sortByModifiedTime(recordFilesArray);
        }
        return recordFilesArray;
    }

    public String createMediaFileName(String extension) {
        return FileUtils.newFilePath(fileDirectory, FileUtils.downloadDir, extension);
    }

    /**
     * 删除选中文件
     */
    public boolean deleteFilesArray(List<File> fileListData) {
        // Returns true for any non-empty list, whatever each individual delete returned.
        if (fileListData != null && fileListData.size() > 0) {
            for (File file : fileListData) {
                FileUtils.deleteRecursively(file);
            }
            return true;
        }
        return false;
    }

    public boolean deleteFile(File file) {
        return FileUtils.deleteRecursively(file);
    }

    public void setVideoFromUDP(boolean videoFromUDP) {
        videoFromUdp = videoFromUDP;
    }

    public void setScale(boolean scale720Enabled, boolean scale1080Enabled) {
        this.scale1080Enabled = scale1080Enabled;
        this.scale720Enabled = scale720Enabled;
        // Either target size turns scaling on. The flags are read later, in startDecode,
        // openRecord and onVideoInfoChange, so they must be set before video starts.
        this.scaleEnabled = scale720Enabled || scale1080Enabled;
    }

    public void setCreateBeauty(Context context, boolean enabled) {
        // Default strength 8 and tone 0.1.
        this.setCreateBeauty(context, enabled, 8, 0.1f);
    }

    public void setCreateBeauty(Context context, boolean enabled, float level, float tone) {
        this.context = context;
        this.beautyEnabled = enabled;
        this.beautyLevel = level;
        this.beautyTone = tone;
    }

    /**
     * Reuses the existing parser after a reset, so leftover bytes from an earlier session aren't
     * joined to the new stream.
     */
    void startPacketParser() {
        if (packetParser == null) {
            packetParser = new StreamParser(this);
        } else {
            packetParser.reset();
        }
    }

    /**
     * One device state byte drives three things at once. It becomes tfState; 2 starts the decoder
     * if a height is already known; 0 stops the decoder and the audio player; and audioState takes
     * the same value.
     */
    private void updateState(int state) {
        Log.e(SDK_LOG_TAG, " state " + state);
        tfState = state;
        onVideoStateChanged(state);
        onAudioStateChanged(state);
    }

    /**
     * Copies the values into a Message and delivers it on the holder's Handler thread.
     */
    private void postStateEvent(final int stateType, int firstState, int secondState, Object payload) {
        if (stateEventCallback != null) {
            final Message message = Message.obtain();
            message.what = stateType;
            message.arg1 = firstState;
            message.arg2 = secondState;
            message.obj = payload;
            UFOSDKSingleton.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    stateEventCallback.onStateEvent(message);
                }
            });
        }
    }

    /**
     * Unlike postStateEvent, this calls the listener directly on whichever thread delivered the
     * packet.
     */
    private void postRawStateEvent(int stateType, byte[] data) {
        Message message = Message.obtain();
        message.what = stateType;
        message.obj = data;
        if (stateEventCallback != null) {
            stateEventCallback.onStateEvent(message);
        }
    }

    /**
     * Sorts newest first: files modified at 100 and 200 come out as 200, then 100.
     */
    private void sortByModifiedTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                }
                if (file1.lastModified() > file2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    // 设备回复的命令包：第1、2字节为命令码，第5、6字节为状态值
    private void dispatchCommand(byte[] data) {
        // Bytes 1 and 2 are read as one big-endian short, matched against the reply codes below.
        short command = (short) ByteUtils.readShortBE(data, 1);
        if (command != (short) 0x8F46) {
            int state1;
            int state2;
            if (command != (short) 0x8F51) {
                if (command != (short) 0x8F52) {
                    switch (command) {
                        case (short) 0x8F10:
                            // Login reply. data[5] becomes the connect state, and 4 starts the
                            // heartbeat. data[7] is sign-extended to an int, so the 0x100 test is
                            // true exactly when that byte's top bit is set (0x80 becomes
                            // 0xFFFFFF80).
                            if (data.length == 10) {
                                setConnectState(data[5]);
                                videoLossPending = (data[7] & 0x100) != 0;
                            }
                            return;
                        case (short) 0x8F11:
                            if (data.length == 10) {
                                Log.e("videoState : ", "state : " + data[5] + " error = " + data[6]);
                                // A negative error byte leaves videoState unchanged, but the event
                                // is still posted with both bytes.
                                if (data[6] >= 0) {
                                    videoState = data[5];
                                }
                            }
                            state1 = data[5];
                            state2 = data[6];
                            break;
                        case (short) 0x8F12:
                            if (data.length == 10) {
                                onAudioStateChanged(data[5]);
                            }
                            return;
                        default:
                            state1 = data[5];
                            state2 = data[6];
                            break;
                    }
                } else {
                    // Device-triggered local recording: 1 starts it, any other value stops it.
                    // Both calls keep their own preconditions.
                    if (data.length > 6) {
                        if (data[5] == 1) {
                            openRecord();
                        } else {
                            closeRecord();
                        }

                    }
                    state1 = data[5];
                    state2 = data[6];
                }
            } else {
                snapshot();
                state1 = data[5];
                state2 = data[6];
            }
            // Replies 0x8F10, 0x8F12 and 0x8F46 return earlier, so they never reach the state
            // listener. Every other command is posted with bytes 5 and 6 and the whole packet.
            postStateEvent(command, state1, state2, data);
        } else {
            // The 0x8F46 reply updates tf, video and audio state together through updateState.
            updateState(data[5]);
        }
    }

    /**
     * Returns true on failure, matching the negated use in connect. For an unusable SSID it also
     * reports a disconnect to the callback after 5000 ms.
     */
    private boolean checkWifiSsid(Context context) {
        String ssid = getWifiSsid(context);
        // Null, and SSIDs containing these strings, are treated as no readable network name;
        // Android reports "<unknown ssid>" when it can't read the SSID.
        if (ssid == null || ssid.contains("0x") || ssid.contains("unknown ssid")) {
            Log.e(SDK_LOG_TAG, "Connect error :WIFI SSID is null !");
            UFOSDKSingleton.sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sdkCallback != null) {
                        sdkCallback.connectStateChange(false);
                    }
                }
            }, 5000);
            return true;
        }
        // find accepts a match anywhere in the SSID, unless the pattern itself is anchored.
        boolean notMatched = !Pattern.compile(ssidFilterRegex).matcher(ssid).find();
        if (notMatched) {
            Log.e(SDK_LOG_TAG, "Connect error :WIFI SSID is not support !");
        }
        return notMatched;
    }

    private boolean isValidSsid(String ssid) {
        // Allows 1 to 32 characters, the IEEE 802.11 SSID length limit.
        if (ssid.length() < 1 || ssid.length() > 32) {
            return false;
        }
        // Accepts only printable ASCII from space to tilde, so "My Net" passes and "Café" fails.
        Matcher ssidMatch = Pattern.compile("^[\\x20-\\x7e]*$").matcher(ssid);
        return ssidMatch.find();
    }

    private String getWifiSsid(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (wifiInf == null) {
            return null;
        }
        String ssid = wifiInf.getSSID();
        if (ssid != null) {
            // Android returns a named SSID wrapped in double quotes; removing them lets the regex
            // see the bare name.
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    /**
     * Runs after the socket closes. It expects socketClient to still be set and tears everything
     * down so that a fresh connect can start from state 0.
     */
    private void resetConnection() {
        socketClient.disconnect();
        socketClient = null;
        closeFlyCtrl();
        if (videoRequester != null) {
            videoRequester.close();
            // Zeroing the size keeps onVideoStateChanged from restarting the decoder, and
            // openRecord from starting, until new video info arrives.
            videoWidth = videoHeight = 0;
        }
        if (packetParser != null) {
            packetParser.reset();
        }
        // Stops the decoder (videoState 0) and the audio player (audioState 0), so both can be
        // opened again after a reconnect.
        stopDecode();
        onAudioStateChanged(0);
        tfState = 0;
        // Set last, so the callback hears about the disconnect only after the pipeline is down.
        setConnectState(0);
    }

    private void setConnectState(int state) {
        connectState = state;
        if (connectState == 4) {
            // The first heartbeat is sent as soon as the login succeeds.
            socketKeepAlive();
        }
        if (sdkCallback != null) {
            UFOSDKSingleton.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sdkCallback != null) {
                        // connectState is read when the Runnable runs, not when it is posted, so
                        // quick successive changes can all report the latest value.
                        sdkCallback.connectStateChange(connectState == 4);
                    }
                }
            });
        }
    }

    /**
     * True only means a socket object exists; whether the bytes were written is not checked.
     */
    private boolean sendBytes(byte[] dataBytes) {
        if (socketClient != null) {
            socketClient.send(dataBytes);
            return true;
        }
        return false;
    }

    // bk
    public void bkSDKStart(View view, TextView textView) {
        // Alternative video source: BKSDK delivers frames through its native callbacks instead of
        // the UDP parser, and the decoder choice still follows the given view.
        lastFrameTime = System.currentTimeMillis();
        displayView = view;
        if (bkSdk == null) {
            bkSdk = new BKSDK(new BKSDK.Callback() {

                @Override
                public void bkVideoData(byte[] data, int length) {
                    frameCount++;
                    if (videoDecoder != null) {
                        Log.e("UFOSDK", "bkVideoData: length" + length);
                        lastFrameTime = System.currentTimeMillis();
                        videoDecoder.deliverFrame(data);
                    }

                    if (videoRecorder != null) {
                        videoRecorder.enqueueVideo(data);
                    }
                }

                @Override
                public void bkVideoInfo(int width, int height) {
                    // Decoding starts only once the stream size is known, always as stream type 0.
                    Log.e("UFOSDK", "bkVideoInfo: " + "w=" + width + "h=" + height);
                    videoWidth = width;
                    videoHeight = height;
                    streamType = 0;
                    startDecode();
                }
            });
        }
        bkSdk.nativeVideoOpen();
    }

    public void bkSDKStop() {
        if (bkSdk != null) {
            bkSdk.nativeVideoClose();
            bkSdk = null;

            stopDecode();
        }
        frameCount = 0;
    }

    /**
     * Picks the decoder from the display view's class, checked in this order: GL RGB or beauty
     * view uses FFDecodeThread mode 0; VTextureView uses hardware decoding; GLYUVView uses
     * FFDecodeThread mode 1; any other view, or none, gets a BaseDecodeThread.
     */
    private void startDecode() {
        if (displayView instanceof GLRGBView || displayView instanceof GLBeautyRGBView) {
            videoDecoder = new FFDecodeThread(streamType, 0, videoWidth, videoHeight);
        } else if (displayView instanceof VTextureView) {
            videoDecoder = new HardwareDecodeThread(streamType, videoWidth, videoHeight);
            // A VTextureView that is also a TextureView has that surface attached for hardware
            // output.
            if (displayView instanceof TextureView) {
                ((HardwareDecodeThread) videoDecoder).setTextureView((TextureView) displayView);
            }
        } else if (displayView instanceof GLYUVView) {
            videoDecoder = new FFDecodeThread(streamType, 1, videoWidth, videoHeight);
        } else {
            videoDecoder = new BaseDecodeThread(streamType, videoWidth, videoHeight);
        }

        // Listeners are attached only if the flags are on now; turning them on later has no effect
        // on a decoder that is already running.
        if (scaleEnabled) {
            videoDecoder.setImageListener(imageSaveListener);
        }
        if (beautyEnabled) {
            videoDecoder.setBeautyListener(beautyImageListener);
        }

        if (sdkCallback != null) {
            videoDecoder.setCallback(sdkCallback);
        }

        // Marks video as open locally, which enables snapshot, recording, flip and mirror.
        videoState = 2;
        videoDecoder.start();
        Log.e(SDK_LOG_TAG, "doStartDecode videoState" + videoState);
    }

    private void onVideoStateChanged(int type) {
        Log.e(SDK_LOG_TAG, "doVideoStateChanged : " + type);
        // A state of 2 with no known height (0 after a reset) starts nothing; onVideoInfoChange
        // starts the decoder later.
        if (type == 2 && videoHeight > 0) {
            startDecode();
        } else if (type == 0) {
            stopDecode();
        }
    }

    private void stopDecode() {
        if (videoDecoder != null) {
            videoDecoder.stopDecoding();
            videoDecoder = null;
        }
        videoState = 0;
        Log.e(SDK_LOG_TAG, "doStopDecode");
    }

    /**
     * Each state-2 report builds a fresh player; the old one is stopped first so that two never
     * play at once.
     */
    private void onAudioStateChanged(int type) {
        audioState = type;
        // Each state-2 report builds a new player in place of the old one. Values other than 0 and
        // 2 only update audioState.
        if (type == 2) {
            if (audioPlayer != null) {
                audioPlayer.stopPlayback();
            }
            audioPlayer = new AudioPlayThread();
            audioPlayer.initTrack();
            audioPlayer.start();
        } else if (type == 0) {
            if (audioPlayer != null) {
                audioPlayer.stopPlayback();
                audioPlayer = null;
            }
        }
    }

    /**
     * Runs from the constructor with the default USER_GD, which selects the second credential
     * pair. The matching entry sets the login that socketDidConnected sends.
     */
    private void initUserConfig() {
        switch (userType) {
            case USER_WL:
            case USER_CAR:
                userName = "device_user_a";
                password = "<PASSWORD_A>";
                break;
            case USER_GD:
            case USER_HJH:
                userName = "device_user_b";
                password = "<PASSWORD_B>";
                break;

            // Falls through on purpose into USER_CX, so it shares those credentials while also
            // changing the media folder.
            case USER_CX_STAR:
                fileDirectory = "/DRONE STAR";
            case USER_CX:
                userName = "device_user_b";
                password = "<PASSWORD_C>";
                break;
        }
    }

    @Override
    public void socketDidConnected() {
        Log.e(SDK_LOG_TAG, "socketDidConnected !");
        startPacketParser();
        // Login packet 0x0F10 carrying the user name and password. The device answers with 0x8F10,
        // which sets the connect state.
        byte[] bytes = ByteUtils.buildDataPacket((short) 0x0F10, (byte) 0, ByteUtils.encodeStrings(userName, password));
        sendBytes(bytes);
    }

    @Override
    public void socketDidDisconnected() {
        Log.e(SDK_LOG_TAG, "socketDidDisconnected !");
        resetConnection();
    }

    @Override
    public void socketDidError(int errorCode) {
        Log.e(SDK_LOG_TAG, "Socket did error : " + errorCode);
    }

    @Override
    public void socketDidReadData(byte[] reading, int length) {
        // Raw TCP bytes are reframed by the parser, which calls onData with each complete typed
        // packet.
        packetParser.feed(reading, length);
    }

    @Override
    public void onVideoInfoChange(int frameType, int resolution) {
        // resolution is a 1-based index into RESOLUTIONS, so 1 selects row 0 and 0 or anything
        // past the end is ignored.
        if (resolution < 1 || resolution > VideoConstants.RESOLUTIONS.length) {
            Log.e(SDK_LOG_TAG, " unsupported resolution: " + resolution);
            return;
        }
        // Width and height are read from columns 0 and 1 of the chosen row.
        videoWidth = VideoConstants.RESOLUTIONS[resolution - 1][0];
        videoHeight = VideoConstants.RESOLUTIONS[resolution - 1][1];
        streamType = frameType;
        // A 640-wide source scales to 1280x720 when scale720 is on; a 720-high source scales to
        // 1920x1080 when scale1080 is on.
        if (scaleEnabled) {
            if (videoWidth == 640) {
                if (scale720Enabled) {
                    scaledWidth = 1280;
                    scaledHeight = 720;
                }
            } else if (videoHeight == 720) {
                if (scale1080Enabled) {
                    scaledWidth = 1920;
                    scaledHeight = 1080;
                }
            }
            // The fallback to the source size runs only while scaledHeight is still 0, that is,
            // when no earlier call has set a target.
            if (scaledHeight == 0) {
                scaledWidth = videoWidth;
                scaledHeight = videoHeight;
            }
        }
        Log.e(SDK_LOG_TAG, " width " + videoWidth + " height: " + videoHeight + " resolution: " + resolution + " stream： " + streamType);
        // Any change of size or stream type rebuilds the decoder for the new format.
        stopDecode();
        startDecode();
    }

    // 100: 命令包; 96 / 101: 视频帧; 0: 音频帧; 其它类型直接回调
    @Override
    public void onData(int type, int timestamp, byte[] data, int payloadSize) {
        switch (type) {
            case 100:
                dispatchCommand(data);
                break;
            case 96:
            case 101: {
                videoTimestamp = timestamp;
                if (videoDecoder != null) {
                    videoDecoder.deliverFrame(data);
                }
                if (videoRecorder != null) {
                    videoRecorder.enqueueVideo(data);
                }
                break;
            }
            case 0: {
                if (audioPlayer != null) {
                    if (tfState != 2) {
                        // The output buffer is four times the input, so 256 ADPCM bytes become
                        // 1024 bytes for the player. Audio packets that arrive with no player are
                        // dropped.
                        byte[] decoded = new byte[data.length * 4];
                        AdpcmCodec.decode(data, data.length, decoded);
                        data = decoded;
                    }
                    audioPlayer.enqueue(data);
                    // The recorder gets audio here only when it was opened with audio.
                    if (videoRecorder != null && videoRecorder.hasAudio()) {
                        videoRecorder.enqueueAudio(data);
                    }
                }
                break;
            }
            default:
                postRawStateEvent(type, data);
        }
    }

    @Override
    public void didLostVideoData() {
        // Asks the device to resend video, using the request chosen by the flag from the last
        // login reply.
        byte[] request = ByteUtils.buildParamPacket(
                videoLossPending ? (short) 0x0F72 : (short) 0x0F41, 0);
        sendBytes(request);
    }

    @Override
    public void socketKeepAlive() {
        // Each heartbeat carries the phone's current time, then reports the interval to the
        // listener.
        sendBytes(ByteUtils.buildDataPacket((short) 0x0F17, (byte) 0, ByteUtils.currentTimeBytes()));
        if (timeAliveCallback != null) {
            timeAliveCallback.onAliveTimeout(aliveSeconds);
        }
    }
}
