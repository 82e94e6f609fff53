package com.evvirio.gd145.utils;

/**
 * <p>@Description: data ultis </p>
 */

public class DataUtils {
    //video file suffix
    public static final String SUFFIX_AVI = ".avi";
    //image file suffix
    public static final String SUFFIX_JPG = ".jpg";

    /**
     * <p> copy byte array to short array. </p>
     * @param src source array
     * @return src in short array
     */
    public static short[] toShortArray(byte[] src) {
        // Byte pairs are little-endian: byte 2i is the low half and byte 2i+1 the high half. For
        // example, {0x34, 0x12} gives 0x1234. A trailing odd byte is dropped.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            short highByte = src[i * 2 + 1];
            highByte &= 0x00FF;
            int high = (highByte << 8) & 0xFF00;
            android.util.Log.e("test","tempSrc:" + highByte + "高位：" + high);
            dest[i] = (short) ((src[i * 2] & 0xFF) + high);
        }
        return dest;
    }

    /**
     * <p> static short array to byte array. </p>
     * @param src source array
     * @return src in byte array
     */
    public static byte[] toByteArray(short[] src) {
        // Inverse of toShortArray, low byte first. For example, 0x1234 gives {0x34, 0x12}, and the
        // output is always twice as long as the input.
        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            dest[i * 2] = (byte) (src[i] >> 0);
            dest[i * 2 + 1] = (byte) (src[i] >> 8);
        }
        return dest;
    }
}
