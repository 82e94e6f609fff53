/*
 * The process-wide Application object holds shared UI mode flags, a playback state, a list of
 * video paths and the open activities. onCreate stores the instance in a static field for global
 * access, installs a crash handler and restores the full-screen and altitude settings from
 * SharedPreferences. Loading the UFOSDK native library in a static block means it is loaded when
 * the class initializes, before onCreate runs.
 */
package com.evvirio;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.evvirio.gd145.model.AutoModelParamData;
import com.evvirio.gd145.utils.CrashCatchUtil;
import com.evvirio.gd145.utils.LogToFile;
import com.evvirio.gd145.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TachApplication extends MultiDexApplication {
	/**
	 * These flags live only in memory. Only full-screen and altitude mode are read from
	 * preferences at startup, and the setters here do not write them back.
	 */
	private boolean isFullScreen = false;
	private boolean isAltitudeHeightMode = false;
	private boolean isVRMode = false;
	public boolean isAutoMode = false;  // 默认手动 false
	public boolean isGSensorOn = false; // 默认关 false
	public boolean isRockerOn = true;
	private boolean isLowBitRate = false;
	public int speed_level;
	public boolean isThumbOpened = false;
	private List<Activity> activityList = new LinkedList<>();
	/**
	 * This stays -1 until setPlayState is called.
	 */
	private int playState = -1;
	private List<String> videoPath = new ArrayList<>();
	private boolean isResize = true;
	private boolean isFirstSetup = true;

	/**
	 * This is null until onCreate runs.
	 */
	private static TachApplication tachapp;

	@Override
	public void onCreate() {
		super.onCreate();
		tachapp = this;
		CrashCatchUtil.getInstance().init(this);
		setFullScreen(SharedPreferencesUtil.isFullScreen(this));
		setAltitudeHeightMode(SharedPreferencesUtil.isAltitudeHeightMode(this));
		// The self-timer pickers' option lists, filled once per process.
		AutoModelParamData.initData(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// The file logger is stopped only when the test preference is on and the logger is
		// running.
		if (SharedPreferencesUtil.isTest(this)
				&& LogToFile.getInstance().isRunning()) {
			LogToFile.getInstance().stop();
		}
	}

	public static TachApplication getInstance() {
		return tachapp;
	}
	
	public void addActivity(Activity a) {
		// Destroyed activities are dropped, so the list holds no screen that is gone.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		activityList.add(a);
	}
	
	/**
	 * finish only asks each activity to close, and System.exit(0) ends the process right after.
	 */
	public void exit(){
		for(Activity a : activityList){
			a.finish();
		}
		System.exit(0);
	}

	public boolean isFirstSetup() {
		return isFirstSetup;
	}

	public void setFirstSetup(boolean firstSetup) {
		isFirstSetup = firstSetup;
	}

    public boolean isResize() {
        return isResize;
    }

    public void setResize(boolean resize) {
        isResize = resize;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * This returns the live list, so changes made by callers are seen by every user.
     */
    public List<String> getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(List<String> videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Gives the full-screen flag as 1 or 0.
	 */
	public int getFullScreen() {
		return isFullScreen?1:0;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * The overload with no arguments toggles the flag.
	 */
	public void setFullScreen() {
		this.isFullScreen = !this.isFullScreen;
	}

	public boolean isAltitudeHeightMode() {
		return isAltitudeHeightMode;
	}

	/**
	 * Toggles altitude mode, while the boolean overload below sets it directly.
	 */
	public void setAltitudeHeightMode() {
		isAltitudeHeightMode = !isAltitudeHeightMode;
	}
	
	public void setAltitudeHeightMode(boolean isAltitudeHeightMode) {
		this.isAltitudeHeightMode = isAltitudeHeightMode;
	}

	static {
		System.loadLibrary("UFOSDK");
	}

	public static TachApplication getTachapp() {
		return tachapp;
	}

	public static void setTachapp(TachApplication tachapp) {
		TachApplication.tachapp = tachapp;
	}

	public boolean isVRMode() {
		return isVRMode;
	}

	public void setVRMode(boolean VRMode) {
		isVRMode = VRMode;
	}

	public void setLowBitRate(boolean lowBitRate) {
		isLowBitRate = lowBitRate;
	}

	public boolean getLowBitRate() {
		return isLowBitRate;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}
}
