/*
 * Reads and writes app settings through three private SharedPreferences files. cachevalue holds
 * the generic booleans, the Wi-Fi SSID and password, and the full-screen, altitude-height-mode and
 * test flags. lastlanguage and automode hold strings under keys the caller chooses. Every setter
 * opens the file, puts one value and calls commit, which writes synchronously on the calling
 * thread; its boolean result is ignored. Getters fall back to false, an empty string, or the
 * caller's default when a key is absent.
 */
package com.evvirio.gd145.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtil {
    private static final String FULL_SCREEN = "full_screen";
    /**
     * Key names inside cachevalue for the Wi-Fi credentials.
     */
    private static final String WIFI_SSID = "wifi_ssid";
    private static final String WIFI_PASSWORD = "wifi_password";
    private static final String LIFTING = "lifting";
    private static final String AILERON = "aileron";
    private static final String WIFI_TYPE = "wifi_type";
    private static final String SHARE_PATH = "share_path";

    /**
     * Shares the cachevalue file with the named setters below, so a caller key equal to isTest or
     * isFullScreen hits the same entry those methods use.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        Editor editor = sPreferences.edit().putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        // An absent key reads as false, so a flag that was never set and a flag set to false look
        // the same.
        return sPreferences.getBoolean(key, false);
    }

    public static void setSSID(Context context, String ssid) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        Editor editor = sPreferences.edit().putString(WIFI_SSID, ssid);
        editor.commit();
    }

    public static String getSSID(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return sPreferences.getString(WIFI_SSID, "");
    }

    public static void setWifiPassword(Context context, String password) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        Editor editor = sPreferences.edit().putString(WIFI_PASSWORD, password);
        editor.commit();
    }

    public static String getWifiPassword(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        return sPreferences.getString(WIFI_PASSWORD, "");
    }

    public static void setFullScreen(Context context, boolean isFullScreen) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        // Stored under the literal key isFullScreen, not under the value of FULL_SCREEN.
        Editor editor = sPreferences.edit().putBoolean("isFullScreen", isFullScreen);
        editor.commit();
    }

    public static boolean isFullScreen(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        return sPreferences.getBoolean("isFullScreen", false);
    }

    public static void setAltitudeHeightMode(Context context, boolean isAltitudeHeightMode) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        Editor editor = sPreferences.edit().putBoolean("isAltitudeHeightMode", isAltitudeHeightMode);
        editor.commit();
    }

    public static boolean isAltitudeHeightMode(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        return sPreferences.getBoolean("isAltitudeHeightMode", false);
    }

    public static void setTest(Context context, boolean isTest) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        Editor editor = sPreferences.edit().putBoolean("isTest", isTest);
        editor.commit();
    }

    public static boolean isTest(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("cachevalue", Activity.MODE_PRIVATE);
        return sPreferences.getBoolean("isTest", false);
    }



    /**
     * Writes defvalue under key in the lastlanguage file; getLastLanguage returns the stored
     * string, or its own defvalue argument when the key is absent.
     */
    public static  void setLastLanguage(Context context , String key , String defvalue){
        SharedPreferences sp = context.getSharedPreferences("lastlanguage", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key , defvalue);
        editor.commit();
    }
    public static String getLastLanguage(Context context , String key , String defvalue){
        SharedPreferences sp = context.getSharedPreferences("lastlanguage", Context.MODE_PRIVATE);
        String write = sp.getString(key , defvalue);
        return write;
    }


    public static void setAutoModelParam(Context context, String key, String jsonobj) {
        // Each key holds one string, and writing the same key again replaces it.
        SharedPreferences sp = context.getSharedPreferences("automode",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(key, jsonobj);
        editor.commit();
    }

    public static String getAutoModelParam(Context context, String key, String defvalue) {
        SharedPreferences sp = context.getSharedPreferences("automode",
                Context.MODE_PRIVATE);
        String write = sp.getString(key, defvalue);
        return write;
    }
    public static void clearAutoModelParam(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("automode",
                Context.MODE_PRIVATE);
        if(mSharedPreferences!=null){
            // Removes every key in automode only; cachevalue and lastlanguage are untouched.
            mSharedPreferences.edit().clear().commit();
        }
    }
}
