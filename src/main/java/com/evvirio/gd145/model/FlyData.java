/*
 * Builds the 11-byte control frame for the aircraft from shared static state. Stick listeners
 * write rudderData, the flag helpers toggle bits in flagData_1 and flagData_2, and getFlyCtrlData
 * copies everything into mSerialData with a checksum, between header 0xCC and trailer 0x33. The
 * same array is reused and returned on every call, so a caller holding it sees it change on the
 * next build. The hex helpers format frames as text.
 */
package com.evvirio.gd145.model;

public class FlyData {
	public static int MAX = 256;
	public static int MIDDLE = MAX / 2;
	public static byte mSerialData[] = new byte[11];
	/**
	 * Index 0 selects a trim-reset frame when it is 0xff; 1 is aileron, 2 elevator, 3 throttle and
	 * 4 rudder, each 0..255 with 128 as centre.
	 */
	public static int rudderData[] = new int[5];
	public static int flagData_1 = 0;
	public static int flagData_2 = 0;

	/**
	 * Trim values sent in frame bytes 7 (roll) and 6 (pitch); init restores both to 64.
	 */
	public static int rollTrim_Landscape = 64;
	public static int pitchTrim_Portrait = 64;

	// ============================================================

	public FlyData() {
		init();
	}


	public static void init() {
		// Centres aileron, elevator and rudder; throttle (index 3) and the trim-reset selector
		// (index 0) keep their values.
		rudderData[1] = 128;
		rudderData[2] = 128;
		rudderData[4] = 128;

		flagData_1 = 0;
		flagData_2 = 0;

		rollTrim_Landscape = 64;
		pitchTrim_Portrait = 64;
		resetSerialData();
	}


	private static byte checkSum(byte[] data) {
		int sum = 0;
		// Sums bytes 1..8 as signed bytes, skipping the header, checksum slot and trailer; the
		// result is 255 minus the sum, cut to a byte, e.g. a sum of 10 gives 245 (0xF5).
		for (int i = 1; i < data.length - 2; i++) {
			sum += data[i];
		}
		return (byte) (255 - sum);
	}

	public static void resetSerialData() {
		mSerialData[0] = (byte) 0xCC;// 帧头
		mSerialData[1] = 0;// 油门
		mSerialData[2] = 0;// Rudder
		mSerialData[3] = 0;// flag_1
		mSerialData[4] = 0; // Elevator
		mSerialData[5] = 0; // Aileron
		mSerialData[6] = 0;// pitch
		mSerialData[7] = 0;// roll
		mSerialData[8] = 0;// flag_2
		mSerialData[9] = checkSum(mSerialData);// checksum
		mSerialData[10] = 0x33;// 帧尾
	}

	/**
	 * 获得控制飞机的报文
	 */
	public static byte[] getFlyCtrlData() {
		// In the trim-reset frame the sticks are sent as 0x80 and both trims as 64; byte 8 keeps
		// whatever value it last had.
		if (rudderData[0] == 0xff) {

			// ----------------- trim reset -------------
			mSerialData[0] = (byte) 0xCC;// 帧头
			// -128 is 0x80 as a byte, the centre value.
			mSerialData[1] = -128;// 油门
			mSerialData[2] = -128;// 方向
			mSerialData[3] = 0;// flag_1
			mSerialData[4] = -128; // 0x80
			mSerialData[5] = -128; // 0x80
			mSerialData[6] = 64;// pitch
			mSerialData[7] = 64;// roll
		} else {
			// ----------------- data check ------------------
			if (rudderData[3] < 25) {
				// Throttle values under 25 are sent as 0.
				mSerialData[1] = 0; // 防止低于 25
			} else {
				mSerialData[1] = (byte) rudderData[3];// 油门
			}
			mSerialData[2] = (byte) rudderData[4];// 方向
			mSerialData[3] = (byte) flagData_1;// flag_1
			mSerialData[4] = (byte) rudderData[2];// Elevator
			mSerialData[5] = (byte) rudderData[1];// Aileron
			mSerialData[6] = (byte) pitchTrim_Portrait;// pitch
			mSerialData[7] = (byte) rollTrim_Landscape;// roll
			mSerialData[8] = (byte) flagData_2;
		}
		mSerialData[9] = checkSum(mSerialData);// checksum
		return mSerialData;
	}


	/**
	 * Clears bit 2 of flagData_2 and keeps the other bits.
	 */
	public void setFixedHeightMode() {
		clearBitSpecialByte_2(2);
	}


	/**
	 * Sets bit 2 of flagData_2 and keeps the other bits.
	 */
	public void cancelFixedHeightMode() {
		setBitSpecialByte_2(2);
	}

	/** 急停 */
	public static void setScram() {
		setBitSpecialByte_1(0);
	}

	/** 解除急停 */
	public static void clearScram() {
		clearBitSpecialByte_1(0);
	}

	/** 起桨 */
	public static void setTakeoffLanding() {
		setBitSpecialByte_2(3);
	}

	/** 停桨 */
	public static void clearTakeoffLanding() {
		clearBitSpecialByte_2(3);
	}

	/** 开启无头模式 */
	public static void setHeadless() {
		setBitSpecialByte_2(5);
	}

	/** 解除无头模式 */
	public static void clearHeadless() {
		clearBitSpecialByte_2(5);
	}

	/** 一键返航 */
	public static void setTurnback() {
		setBitSpecialByte_2(4);
	}

	/** 解除一键返航 */
	public static void clearTurnback() {
		clearBitSpecialByte_2(4);
	}

	/** 拍照 */
	public static void setSnapshot() {
		setBitSpecialByte_2(1);
	}

	/** 拍照结束 */
	public static void clearSnapshot() {
		clearBitSpecialByte_2(1);
	}

	/** 录像 */
	public static void setRecord() {
		setBitSpecialByte_2(2);
	}

	/** 录像结束 */
	public static void clearRecord() {
		clearBitSpecialByte_2(2);
	}

	/** 低速 */
	public static void setSpeedLow() {
		clearBitSpecialByte_2(6);
		clearBitSpecialByte_2(7);
	}

	/** 中速 */
	public static void setSpeedMiddle() {
		setBitSpecialByte_2(6);
		clearBitSpecialByte_2(7);
	}

	/** 高速 */
	public static void setSpeedHigh() {
		clearBitSpecialByte_2(6);
		setBitSpecialByte_2(7);
	}

	private static void setBitSpecialByte_1(int index) {
		// Flag bytes are kept as ints and cut to a byte when framed, so only bit indexes 0..7
		// reach the frame.
		flagData_1 = flagData_1 | (1 << index);
	}

	private static void clearBitSpecialByte_1(int index) {
		flagData_1 = flagData_1 & (~(1 << index));
	}

	private static void setBitSpecialByte_2(int index) {
		flagData_2 = flagData_2 | (1 << index);
	}

	private static void clearBitSpecialByte_2(int index) {
		flagData_2 = flagData_2 & (~(1 << index));
	}

	/**
	 * byte转16进制显示
	 */
	public static String byteToHex(byte[] data) {
		StringBuffer hex = new StringBuffer();
		// 把数组每一字节换成16进制，以空格分隔
		int digital;
		for (int i = 0, len = data.length; i < len; i++) {
			digital = data[i];

			// Java bytes are signed, so adding 256 gives the 0..255 value; each byte becomes two
			// lowercase hex digits followed by a space.
			if (digital < 0) {
				digital += 256;
			}
			hex.append(String.format("%02x", digital)+" ");
		}
		return hex.toString();
	}

	public static String dataString() {
		return byteToHex(mSerialData);
	}
	private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	/**
	 * 字节转16进制显示
	 */
	public static String bytesToHex(byte[] bytes) {
		// Uppercase with no separators; masking with 0xFF stops sign extension, so v>>>4 stays
		// within 0..15 and indexes HEX_ARRAY safely.
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}
}
