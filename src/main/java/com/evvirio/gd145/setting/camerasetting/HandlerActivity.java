/*
 * Serves as a base for the camera setting screens; it tracks the most recently created instance in
 * a static field and whether the screen is paused. onCreate stores the instance in mSingleton and
 * getContext returns it, so static callers get the newest screen. onDestroy sets it back to null
 * whichever instance is destroyed. isPause is true between onPause and the next onResume, and
 * isLandscape reads the orientation from the current configuration.
 */
package com.evvirio.gd145.setting.camerasetting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class HandlerActivity extends Activity {
    protected static HandlerActivity mSingleton;
    private boolean isPause = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSingleton = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;
    }

    public boolean isPause() {
        return isPause;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
    }

    public static Context getContext() {
        return mSingleton;
    }

    /**
     * 判断横竖屏
     * @return
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;
    }
}
