/*
 * Byte helpers: readers and a header scanner used on incoming stream packets, and builders for
 * outgoing command frames. A built frame is 0x7e, a big-endian 16-bit command, a length byte at
 * index 3, the body, a checksum byte and a 0x0d tail; setChecksum must run last because it sums
 * the bytes already written.
 */
package alranix.ufo.sdk.video;

import java.util.TimeZone;

public final class ByteUtils {

    /**
     * Sums the signed bytes from index 1 up to the last two slots, so head, checksum and tail are
     * excluded, and returns 0x55 minus the sum as a byte. A 10-byte frame with command 0x0001 and
     * length 4 sums to 5, giving 0x50.
     */
    public static byte checksum(byte[] data) {
        int crc = 0;
        for (int i = 0x01; i < data.length - 2;i++) {
            crc += data[i];
        }
        return (byte) (0x55 - crc);
    }

    /**
     * 返回小端序的 int
     **/
    public static int readIntLE(byte[] data, int off) {
        // Masks each shifted byte because Java bytes sign-extend; bytes 01 02 03 04 give
        // 0x04030201.
        return (data[off] & 0xff) | ((data[off + 1] << 8) & 0xff00) | ((data[off + 2] << 16) & 0xff0000) | ((data[off + 3] << 24) & 0xff000000);
    }

    /**
     * 返回大端序 int
     **/
    public static int readIntBE(byte[] data, int off) {
        return (data[off + 3] & 0xff) | ((data[off + 2] << 8) & 0xff00) | ((data[off + 1] << 16) & 0xff0000) | ((data[off] << 24) & 0xff000000);
    }

    /**
     * 返回小端序的 16 位值
     **/
    public static int readShortLE(byte[] data, int off) {
        return (data[off] & 0xff) | ((data[off + 1] << 8) & 0xff00);
    }

    public static int readShortBE(byte[] data, int off) {
        return (data[off + 1] & 0xff) | ((data[off] << 8) & 0xff00);
    }

    /**
     * Matches 0x90, one of six type bytes, and zeros at offsets 8 to 11, at positions below
     * from+len; i+11 must lie in the array, so the last 11 bytes never match, and -1 means none
     * found.
     */
    public static int findPacketStart(byte[] data, int from, int len) {
        int end = from + len;
        for (int i = from; i < end && i + 11 < data.length; i++) {
            if (data[i] == (byte)0x90 && (data[i + 1] == 0x60 || data[i + 1] == 0 || data[i + 1] == 0x65 || data[i + 1] == 0x64 || data[i + 1] == 0x78 || data[i + 1] == 0x79) &&
                    data[i + 8] == 0 && data[i + 9] == 0 && data[i + 10] == 0 && data[i + 11] == 0)
            {
                return i;
            }
        }
        return -1;
    }

    public static void compact(byte[] data, int from, int len) {
        System.arraycopy(data, from, data, 0, len);
    }

    public static byte[] copyOfRange(byte[] data, int from, int len){
        byte[] to = new byte[len];
        System.arraycopy(data, from, to, 0, len);
        return to;
    }

    private static void writeHeader(byte[] data, int command) {
        data[0] = 0x7e; //head
        data[1] = (byte) ((command >> 8) & 0xff);
        data[2] = (byte) (command & 0xff);
    }

    private static void setChecksum(byte[] data) {
        data[data.length - 2] = checksum(data); //checksum
        data[data.length - 1] = 0x0d; //tail
    }
    /**
     * A 10-byte frame whose parameter bytes 4 to 7 stay zero.
     */
    public static byte[] buildPacket(short command){
        byte[] data = new byte[10];
        writeHeader(data, command);
        data[0x03] = 0x04;
        setChecksum(data);
        return data;
    }

    public static byte[] buildParamPacket(short command, int value){
        byte[] data = new byte[10];
        writeHeader(data, command);
        data[0x03] = 0x04;
        data[0x04] = (byte)value;
        setChecksum(data);
        return data;
    }

    public static byte[] buildParamPacket2(short command, int value1, int value2){
        byte[] data = new byte[10];
        writeHeader(data, command);
        data[0x03] = 0x04;
        data[0x04] = (byte)value1;
        data[0x05] = (byte)value2;
        setChecksum(data);
        return data;
    }

    public static byte[] buildDataPacket(short command, byte opdata, byte[] data){
        // The length byte counts opdata plus data, so 3 data bytes give a 10-byte frame with
        // length 4; counts above 255 wrap.
        byte[] packet = new byte[7 + data.length];
        writeHeader(packet, command);
        packet[0x03] = (byte) (data.length+1);
        packet[0x04] = opdata;
        System.arraycopy(data,0,packet,0x05, data.length);
        setChecksum(packet);
        return packet;
    }

    /**
     * Length-prefixed: with s2 null the result is [len1][s1][0], else [len1][s1][len2][s2] with no
     * terminator, so "ab" alone gives {2,'a','b',0}.
     */
    public static byte[] encodeStrings(String s1, String s2){
        byte[] encoded;
        if (s2== null) {
            encoded = new byte[s1.length() + 2];
            encoded[0] = (byte) s1.length();
            System.arraycopy(s1.getBytes(), 0, encoded, 0x01, s1.length());
            encoded[encoded.length-1] = 0x00;
        }else{
            encoded = new byte[s1.length()+s2.length()+2];
            encoded[0] = (byte) s1.length();
            System.arraycopy(s1.getBytes(), 0, encoded, 0x01, s1.length());
            encoded[s1.length()+1] = (byte) s2.length();
            System.arraycopy(s2.getBytes(), 0, encoded, s1.length() + 2, s2.length());
        }

        return encoded;
    }

    /**
     * Adds the zone's raw offset, which excludes daylight saving, then writes the low 32 bits of
     * the local seconds big-endian.
     */
    public static byte[] currentTimeBytes(){
        long timestamp = System.currentTimeMillis();
        TimeZone tz = TimeZone.getDefault();
        timestamp +=tz.getRawOffset();
        timestamp = timestamp / 1000;
        byte[] timestampByte = new byte[4];

        timestampByte[0] = (byte) (timestamp >> 24 & 0xFF);
        timestampByte[1] = (byte) ((timestamp >> 16) & 0xFF);
        timestampByte[2] = (byte) ((timestamp >> 8) & 0xFF);
        timestampByte[3] = (byte) (timestamp & 0xFF);

        return timestampByte;
    }

    /** print HEX **/
    public static void printHex(byte[] data,int from,int len) {
        for(int n=from;n<from+len;n++){
            System.out.print(Integer.toHexString(data[n])+" ");
        }
        System.out.println();
    }


}
