package com.evvirio.gd145.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p> @Description: crash handler that logs the stack trace. </p>
 */
public class DCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * <p> TAG for this.</p>
     */
    public static final String TAG = "DCrashHandler";

    /** The handler that was the default when this one was made; it ends the process. */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DLog.e(TAG, getStackTraceInfo(e));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * <p> @Description: get trace info of crash. .</p>
     *
     * @param throwable, exception
     * @return exception string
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

}
