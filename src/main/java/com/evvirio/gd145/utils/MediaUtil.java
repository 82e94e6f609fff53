/*
 * File helpers for captured media: deleting files, asking the media scanner to index a file, and
 * building a unique timestamped path for a new photo or video on the storage that DevMountInfo
 * reports.
 */
package com.evvirio.gd145.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvirio.gd145.gallery.DevMountInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaUtil {
    public static void deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void mediaScanner(String path, Context mCnt) {
        if (path == null || path.length() <= 0) {
            return;
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        // The broadcast lets the media store pick up the new or changed file.
        mCnt.sendBroadcast(scanIntent);
    }

    public static String getCurrentPath(boolean isImage, Activity act) {
        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        // The timestamp includes milliseconds, so two captures in the same second still get
        // different names.
        String sdate = dateFormat.format(date) + (isImage ? ".jpg" : ".mp4");
        DevMountInfo info = DevMountInfo.getInstance(act);
        String path = info.getMemoryAvailable(isImage);
        // With no storage path available, storage permission is requested and null is returned, so
        // callers must handle null.
        if (path == null) {
            PermissionUtil.verifyStoragePermissions(act);
            return null;
        }
        File destDir = new File(path + File.separator + info.getDirFile());
        if (!destDir.exists()) {
            Log.d("paths", "paths:exists");
            destDir.mkdirs();
        }
        String result = path + File.separator + info.getDirFile() + File.separator + sdate;
        Log.d("paths", "paths:" + result);
        return result;
    }

    /**
     * Pads a one-character string with a leading zero, e.g. 7 becomes 07.
     */
    private static String addZero(String temp) {
        if (temp.length() == 1) {
            temp = "0" + temp;
        }
        return temp;
    }
}
