/*
 * Turns a count of seconds into "HH:mm:ss" text and turns an epoch time in milliseconds into
 * "yyyy-MM-dd HH:mm:ss" text. Both are static helpers with no shared state.
 */
package com.evvirio.gd145.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 将秒数转换作字符串表示，格式为  HH:mm:ss
	 * @param time 时间，单位秒
	 * @return 格式化后的时间字符串
	 */
	public static String timeFormat(int time){
		String hour,minute,second;
		
		if (time < 60){
			second = twoDigits(time);
			minute = "00";
			hour = "00";
		} else if ((time >= 60) && (time < 3600)){
			second = twoDigits(time % 60);
		    minute = twoDigits((time - (time % 60)) / 60);
		    hour = "00";
		} else if (time >= 3600){
			second = twoDigits(time % 60);
			minute = twoDigits(((time - (time % 60)) / 60) % 60);
			// Hours are not wrapped at 24. For 3725 the seconds are 3725 % 60 = 5, giving "05";
			// the minutes are (3720 / 60) % 60 = 2, giving "02"; the hours are 3720 / 3600 = 1,
			// giving "01", so the result is "01:02:05". For 90000 the result is "25:00:00".
			hour = twoDigits((time - (time % 60)) / 3600);
		} else {
			second = minute = hour = "00";
		}
		return hour+":"
			  +minute+":"
			  +second;
	}
	
    private static String twoDigits(int value){
    	// Pads only values below 10. A value of 100 or more, such as a long hour count, stays
    	// three digits or more.
    	return value>=10?""+value:"0"+value;
    }
	
	public static String stampToDate(long time){
	    SimpleDateFormat simpleDateFormat =
	    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = new Date(time);
	    return simpleDateFormat.format(date);
	}
}
