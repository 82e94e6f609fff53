/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, writes a report
 * file to a CrashLogs folder on external storage. Each report holds the timestamp, app and device
 * details, and the stack trace. It then logs the trace and passes the crash on to the handler that
 * was the default before init, or kills the process if there was none. init must be called before
 * any crash, since the report needs the application context it stores.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p> @Description: crash catcher tool. </p>
 */
public class CrashCatchUtil implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Resolved once, when the class loads.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/CrashLogs/";
    private static final String FILE_NAME_SUFFIX = ".txt";

    private static final boolean DEBUG = true;

    /**
     * <p> instance of crash handler. </p>
     */
    private final static CrashCatchUtil sInstance = new CrashCatchUtil();
    /**
     * <p> default crash handler. </p>
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    /**
     * <p> context of caller. </p>
     */
    private Context mContext;

    /**
     * <p> empty constructor. </p>
     */
    private CrashCatchUtil() {
    }

    /**
     * <p> getInstance of crash util. </p>
     * @return instance
     */
    public static CrashCatchUtil getInstance() {
        return sInstance;
    }

    /**
     * Saves the previous default handler first, then installs this one, so uncaughtException can
     * chain to the saved handler.
     */
    public void init(Context context) {
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // onto the caller.
        mContext = context.getApplicationContext();
        initLogsDir();
    }

    private void initLogsDir() {
        File dir = new File(PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Runs on the crashing thread; the stack trace is logged whether or not the file dump
     * succeeded.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            dumpExceptionToSDCard(ex);
            uploadExceptionToServer();
        } catch (IOException e) {
            if (DEBUG) e.printStackTrace();
        }
        ex.printStackTrace();
        DLog.e(TAG, getStackTraceInfo(ex));
        //杀死该进程
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Failures while writing, including a package lookup error from dumpPhoneInfo, are caught
     * below and logged, so they do not reach uncaughtException.
     */
    private void dumpExceptionToSDCard(Throwable ex) throws IOException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (DEBUG) {
                android.util.Log.w(TAG, "sdcard unmounted,skip dump exception");
                return;
            }
        }
        initLogsDir();
        long current = System.currentTimeMillis();
        // The timestamp uses underscores instead of colons, which external storage rejects. The
        // file name is package name + timestamp + ".txt".
        String time = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date(current));
        String packageName = mContext.getPackageName();
        // The package name and time are joined with no separator, so the file name starts with the
        // package name.
        File file = new File(PATH + packageName + time + FILE_NAME_SUFFIX);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            dumpPhoneInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            android.util.Log.e(TAG, "dump crash info failed");
        }
    }

    /**
     * Writes one labelled line each for app version (name_code), OS version (release_SDK level),
     * manufacturer, model and CPU ABI.
     */
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(info.versionName);
        pw.print('_');
        pw.println(info.versionCode);
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    /**
     * Renders the full trace into a string; if that fails, the failure's own message is returned
     * instead.
     */
    private String getStackTraceInfo(Throwable throwable) {
        try {
            try (StringWriter writer = new StringWriter();
                 PrintWriter printWriter = new PrintWriter(writer)) {
                throwable.printStackTrace(printWriter);
                return writer.toString();
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private void uploadExceptionToServer() {
    }

}
