/*
 * Converts Wi-Fi SSIDs between the quoted form and the bare name.
 */
package com.evvirio.gd145.utils;

import android.util.Log;

public class StringUtil {
    private static final String TAG = "SubstringUtil";

    public static String getSSID(String ssid) {

        if (ssid.length() >= 2) {
            String lastString = ssid.substring(ssid.length() - 1, ssid.length());
            Log.e(TAG, lastString);

            String firstString = ssid.substring(0, 1);
            Log.d(TAG, firstString);
            // Strips the quotes only when both ends are quotes, e.g. "cam" becomes cam; strings
            // shorter than two characters pass through unchanged.
            if (firstString.equals("\"") && lastString.equals("\"")) {
                Log.d(TAG, "substring:" + ssid);
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            Log.i(TAG, ssid);
        }
        return ssid;
    }

    //加上双引号
    public static String setSSID(String ssid) {
        int length = ssid.length();
        if (length >= 2) {
            String lastString = ssid.substring(ssid.length() - 1, ssid.length());
            Log.e(TAG, lastString);

            String firstString = ssid.substring(0, 1);
            Log.d(TAG, firstString);
            // Left as is if either end is already a quote, so "cam keeps its single quote;
            // otherwise it is wrapped, e.g. cam becomes "cam".
            if (firstString.equals("\"") || lastString.equals("\"")) {

            } else {
                Log.d(TAG, "substring:" + ssid);
                ssid = new String("\"" + ssid + "\"");
            }
            Log.i(TAG, ssid);
        } else {
            // Strings shorter than two characters are always wrapped.
            ssid = new String("\"" + ssid + "\"");
        }
        return ssid;
    }
}
