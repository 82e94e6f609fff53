/*
 * Copies the device's logcat output, with timestamps, into a file until told to stop. One shared
 * instance picks a folder in init. start then launches a LogDumper thread that runs logcat and
 * appends each non-empty line to a new timestamped file. stop clears the thread's running flag and
 * drops the reference, so the next start makes a fresh thread and file. init must run before start
 * so the folder path is set.
 */
package com.evvirio.gd145.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogToFile {
    private String logFileFolder;
    private LogDumper logDumper;
    private static final LogToFile  ourInstance = new LogToFile();

    public static LogToFile getInstance() {
        return ourInstance;
    }

    private LogToFile() {
    }

    /**
     * Uses external storage when it is mounted and the app's internal files folder otherwise, each
     * with a subfolder named after the package, created if absent.
     */
    public void init(Context context){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            logFileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
        }else {
            logFileFolder = context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName();
        }
        File file = new File(logFileFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public boolean isRunning(){
        return logDumper!=null && logDumper.isRunning();
    }

    /**
     * An existing dumper is reused, and a Thread can be started only once, so calling start twice
     * without stop in between throws IllegalThreadStateException.
     */
    public void start(){
        if(logDumper == null)
            logDumper = new LogDumper(logFileFolder);
        logDumper.start();
        Log.d("Log","log to file started...");
    }

    public void stop(){
        Log.d("Log","log to file ended...");
        if(logDumper!=null){
            // Only sets the flag; the thread leaves its loop once its next line from logcat
            // arrives, then its finally block ends the process and closes the reader and file.
            logDumper.stopLogs();
            logDumper = null;
        }
    }

    private String getFileName(){
        Date d = new Date( System.currentTimeMillis() );
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(d);
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        /**
         * volatile so the flag that stopLogs sets on the caller's thread is seen by the reading
         * thread.
         */
        private volatile boolean isRunning = true;
        String cmds = null;
        private FileOutputStream out = null;

        public LogDumper(String name) {
            try {
                // Each dumper gets its own file, named mr100- plus a 14-digit timestamp and .log;
                // if the file cannot be opened, out stays null and lines are read but not written.
                out = new FileOutputStream(new File(name, "mr100-" + getFileName() + ".log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            cmds = "logcat -v time";
        }

        public void stopLogs() {
            isRunning = false;
        }
        public boolean isRunning(){
            return isRunning;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()),
                        1024);
                String line;
                while (isRunning && (line = mReader.readLine()) != null) {
                    if (!isRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (out != null) {
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
