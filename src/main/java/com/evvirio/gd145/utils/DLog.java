package com.evvirio.gd145.utils;

/**
 * <p>@Description: Log tool class</p>
 */
public class DLog {

    /**
     * <p> default def</p>
     */
    public static final String DEFAULT_FLAG = "===> ";

    /**
     * <p> Log error message </p>
     *
     * @param tag
     * @param flag
     * @param msg
     */
    public static void e(String tag, String flag, String msg) {
        android.util.Log.e(tag, formatMsg(flag, msg));
    }

    /**
     * <p> Log warring message </p>
     *
     * @param tag
     * @param flag
     * @param msg
     */
    public static void w(String tag, String flag, String msg) {
        android.util.Log.w(tag, formatMsg(flag, msg));
    }

    /**
     * <p> Log debug message </p>
     *
     * @param tag
     * @param flag
     * @param msg
     */
    public static void d(String tag, String flag, String msg) {
        android.util.Log.d(tag, formatMsg(flag, msg));
    }

    /**
     * <p> Log info message </p>
     *
     * @param tag
     * @param flag
     * @param msg
     */
    public static void i(String tag, String flag, String msg) {
        android.util.Log.i(tag, formatMsg(flag, msg));
    }

    /**
     * <p> Log error message </p>
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        e(tag, DEFAULT_FLAG, msg);
    }

    /**
     * <p> Log warring message </p>
     *
     * @param tag
     * @param msg
     */
    public static void w(String tag, String msg) {
        w(tag, DEFAULT_FLAG, msg);
    }

    /**
     * <p> Log debug message </p>
     *
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        d(tag, DEFAULT_FLAG, msg);
    }

    /**
     * <p> Log info message </p>
     *
     * @param tag
     * @param msg
     */

    public static void i(String tag, String msg) {
        i(tag, DEFAULT_FLAG, msg);
    }

    /**
     * <p> format message for print. </p>
     *
     * @param flag flag of message
     * @param msg  message
     * @return formatted message
     */
    private static String formatMsg(String flag, String msg) {
        // Up to 10 method names are taken from stack index 5 on. With DEFAULT_FLAG the text reads
        // "===>  msg 【from a < b】", with two spaces after the arrow.
        return flag + " " + msg + " 【from " + CommonUtil.getCallerName(5, 10) + "】";
    }

}
