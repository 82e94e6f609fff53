/*
 * Keeps the screen on at full brightness through a single process-wide wake lock held in a static
 * field. acquire builds the lock on first use and then holds it. release lets it go and clears the
 * field, so the next acquire builds a fresh lock. Acquiring needs the WAKE_LOCK permission.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {
	private static PowerManager.WakeLock mWakeLock;  
    public static void acquire(Context context) 
    {  
        if (mWakeLock == null) 
        {  
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
            // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays on a
            // little longer instead of going dark at once.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ON_AFTER_RELEASE, "WakeLockUtil");  
            // Not reference counted: one release() lets go however often acquire() was called.
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire();  
    }  
  
    public static void release()
    {  
        if (mWakeLock != null)
        {  
            mWakeLock.release();  
            // Clearing the field lets a later acquire create a new lock. A release with no prior
            // acquire does nothing.
            mWakeLock = null;  
        }
    }  

}
