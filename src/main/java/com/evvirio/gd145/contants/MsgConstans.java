/*
 * Integer codes for Message.what values used to tell handler messages apart. Every value in this
 * class is distinct, so any two of these constants can be posted to the same handler without
 * clashing. Visibility differs: public codes can be read anywhere, protected ones only from this
 * package or subclasses, and private ones only inside this class.
 */
package com.evvirio.gd145.contants;

public class MsgConstans {
	public static final int SET_VIEW_VISIBLE = 9;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON = 4;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_ON_FAIL = 5;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF = 6;
	protected static final int MSG_CMD_REQ_VID_ENC_PREVIEW_OFF_FAIL = 7;
	protected static final int MSG_GOOGLEPLUS_MAY_SHARE = 89;
	public static final int UPDATE_RECORD_TIME = 16;
	public static final int MSG_TAKE_PICTURE_RESULT = 17;
	public static final int MSG_SHOW_PICTURE_RESULT = 18;
	protected static final int MSG_CMD_REQ_VID_ENC_CAPTURE = 33;
	public static final int SET_BACKGROUND_BLACK = 34;
	public static final int CHANGE_IMAGE = 8; // 改变
	public static final int BACKGROUND_RESTORE = 35; // 恢复图标

	/**
	 * Each request code is followed by its failure code at the next value, for example START 36
	 * and START_FAIL 37, STOP 38 and STOP_FAIL 39.
	 */
	protected static final int MSG_CMD_REQ_VID_ENC_START = 36;
	protected static final int MSG_CMD_REQ_VID_ENC_START_FAIL = 37;
	protected static final int MSG_CMD_REQ_VID_ENC_STOP = 38;
	protected static final int MSG_CMD_REQ_VID_ENC_STOP_FAIL = 39;

	/**
	 * Codes are grouped by feature rather than by value, so check the whole class for a free
	 * number before adding a new one.
	 */
	protected static final int MSG_CMD_REQ_SYS_PARAM_GET_FAIL = 22;
	protected static final int MSG_CMD_REQ_LED_IND_SET = 23;
	protected static final int MSG_CMD_REQ_LED_IND_SET_FAIL = 24;
	protected static final int MSG_TCP_FAIL_RECEIVE = 25;
	private static final int SHOW_TOAST = 40;
	private static final int MSG_STOP_RECORD = 48;
	private static final int MSG_CMD_CFM_X_Y_UPDATE = 49;
	private static final int MSG_CMD_CFM_X_Y_UPDATE_FAIL = 50;
	private static final int MSG_CMD_SYNC_WITH_DEVICE = 51;
	private static final int MSG_CMD_SYNC_WITH_DEVICE_FAILED = 52;
	public static final int SET_VIEW_GONE = 53;
	private static final int MSG_CMD_IND_SD_STS_UPDATE = 54;
	private static final int SHOW_LOSE_DIALOG = 55;
	private static final int NEED_TO_CHECK = 56;
	private static final int LOCK_CONTROL = 57;
	public static final int MSG_IMAGE_ENABLE = 88;
	protected static final int MSG_POWER_DRIVEN_STOP = 98;
	private static final int MSG_BACEPRESSED = 99;
	/**
	 * Wi-Fi levels count down while the codes count up: the code is 104 minus the level, so level
	 * 3 maps to 101 and level 0 to 104.
	 */
	public static final int MSG_WIFI_LEVEL_4 = 100;
	public static final int MSG_WIFI_LEVEL_3 = 101;
	public static final int MSG_WIFI_LEVEL_2 = 102;
	public static final int MSG_WIFI_LEVEL_1 = 103;
	public static final int MSG_WIFI_LEVEL_0 = 104;
	public static final int MSG_SERIAL_DATA_RES = 105;

	private static final int UPDATE_BATTERY_POWER = 19;
	private static final int UPDATE_TEXT_VIEW = 20;
	public static final int MSG_WIFI_RSSI = 114;
	public static final int MSG_NET_SPEED = 115;
	public static final int MSG_WIFI_CONNECT_STATE_CHANGED = 116;
	public static final int MSG_WIFI_CONNECT_CHANGED = 117;
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM = 73;
	private static final int MSG_CMD_REQ_ENC_CAPTURE_SET_NUM_FAIL = 80;
	private static final int MSG_NET_AVAILABLE = 83;
	private static final int MSG_NET_DISABLED = 84;
	private static final int MSG_RECEIVE_INFO_E = 85;
	private static final int MSG_RECEIVE_INFO_U = 86;
	private static final int MSG_RECEIVE_INFO_W = 87;

	/**
	 * The success and failure results for the preview bit rate use the consecutive values 129 and
	 * 130.
	 */
	public static final int MSG_SET_PREVIEW_BIT_RATE_SUCCESS = 129;
	public static final int MSG_SET_PREVIEW_BIT_RATE_FAIL = 130;
	public static final int CHANGE_CHARGING = 64;
	public static final int CALL_WEB_VIEW = 65;
	public static final int FACEBOOK_LOGIN = 66;
	private static final int DELAY_UPDATE_UI = 68;
	private static final int SET_IMAGE_CHANGE = 69;
	private static final int MSG_CAMERA_TOUCH = 70;
	private static final int MSG_LAYOUT_TOUCH = 71;

	/**
	 * The connect result codes 0 and 1 are the lowest in the class; the same numbers may be reused
	 * by handlers in other classes, because a code only has to be unique within one handler.
	 */
	private static final int MSG_CONNECT_SUCCESS = 0;
	private static final int MSG_CONNECT_FAIL = 1;
}
