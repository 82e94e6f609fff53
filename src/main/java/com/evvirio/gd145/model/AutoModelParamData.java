/*
 * Holds the display strings for the auto-shoot setting pickers in static lists, filled from
 * Android string resources. initData must run before the lists are read, and each call appends
 * again, so a second call repeats every entry. An entry's position in its list is its index, which
 * getIndex_auto_model_data finds by exact string match.
 */
package com.evvirio.gd145.model;

import android.content.Context;

import com.evvirio.gd145.R;

import java.util.ArrayList;
import java.util.List;

public class AutoModelParamData {
	//自动拍照/自动录像
	public static List<String> pv_auto_model_data = new ArrayList<String>();
	//高度
	public static List<String> pv_height_data = new ArrayList<String>();
	//距离
	public static List<String> pv_distance_data = new ArrayList<String>();
	//录像模式
	public static List<String> pv_record_model_data = new ArrayList<String>();
	//录像时间
	public static List<String> pv_record_time_data = new ArrayList<String>();
	//快照数量
	public static List<String> pv_snapshot_num_data = new ArrayList<String>();
	
	//初始化数据
	public static void initData(Context context)
	{
		// The order of adds fixes each option's index: auto snapshot is 0 and auto record is 1;
		// the other lists follow the same pattern with five heights, five distances, four record
		// modes, five times and five snapshot counts.
		pv_auto_model_data.add(context.getResources().getString(
				R.string.auto_snapshot));
		pv_auto_model_data.add(context.getResources().getString(
				R.string.auto_record));
		
		pv_height_data.add(context.getResources().getString(
				R.string.height_2));
		pv_height_data.add(context.getResources().getString(
				R.string.height_2_25));
		pv_height_data.add(context.getResources().getString(
				R.string.height_2_5));
		pv_height_data.add(context.getResources().getString(
				R.string.height_2_75));
		pv_height_data.add(context.getResources().getString(
				R.string.height_3));
		
		pv_distance_data.add(context.getResources().getString(
				R.string.distance_2));
		pv_distance_data.add(context.getResources().getString(
				R.string.distance_3));
		pv_distance_data.add(context.getResources().getString(
				R.string.distance_4));
		pv_distance_data.add(context.getResources().getString(
				R.string.distance_5));
		pv_distance_data.add(context.getResources().getString(
				R.string.distance_6));
		
		pv_record_model_data.add(context.getResources().getString(
				R.string.record_model_fixedpoint));
		pv_record_model_data.add(context.getResources().getString(
				R.string.record_model_rotate360));
		pv_record_model_data.add(context.getResources().getString(
				R.string.record_model_scaledown));
		pv_record_model_data.add(context.getResources().getString(
				R.string.record_model_scaleup));
		
		pv_record_time_data.add(context.getResources().getString(
				R.string.record_time_1));
		pv_record_time_data.add(context.getResources().getString(
				R.string.record_time_2));
		pv_record_time_data.add(context.getResources().getString(
				R.string.record_time_3));
		pv_record_time_data.add(context.getResources().getString(
				R.string.record_time_4));
		pv_record_time_data.add(context.getResources().getString(
				R.string.record_time_5));
		
		pv_snapshot_num_data.add(context.getResources().getString(
				R.string.snapshot_num_1));
		pv_snapshot_num_data.add(context.getResources().getString(
				R.string.snapshot_num_2));
		pv_snapshot_num_data.add(context.getResources().getString(
				R.string.snapshot_num_3));
		pv_snapshot_num_data.add(context.getResources().getString(
				R.string.snapshot_num_4));
		pv_snapshot_num_data.add(context.getResources().getString(
				R.string.snapshot_num_5));

		
	}
	
	
	public static int getIndex_auto_model_data(String content)
	{
		// Returns -1 when content is not in the list, including before initData has run; matching
		// uses String.equals, so the text must equal the resource string for the current locale.
		return pv_auto_model_data.indexOf(content);
	}
	
	
}
