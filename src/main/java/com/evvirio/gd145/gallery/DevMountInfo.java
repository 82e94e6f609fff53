package com.evvirio.gd145.gallery;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its photos and videos: the external storage when it is mounted and
 * writable, else none.
 */
public class DevMountInfo {
    private static DevMountInfo instance;

    public static DevMountInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DevMountInfo();
        }
        return instance;
    }

    /** The storage root for a new image or video, or null when none can be written. */
    public String getMemoryAvailable(boolean isImage) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        return root != null && root.canWrite() ? root.getAbsolutePath() : null;
    }

    /** The app's folder under the storage root. */
    public String getDirFile() {
        return "AT96";
    }
}
