/*
 * Keeps only the newest video path: putting a new non-null path drops the old one, and take reads
 * the path without removing it.
 */
package com.evvirio.gd145.model;

import java.util.ArrayList;
import java.util.List;

public class Mp4Queue {

	private static final int MAX = 1;
	public static List<String> mp4Queue = new ArrayList<String>();

	public static void putToMp4Queue(String url) {
		if(url == null){
			return;
		}
		if (mp4Queue.size() == MAX) {
			mp4Queue.remove(0);
		}
		mp4Queue.add(url);
	}

	public static String takeFromMp4Queue() {
		if (mp4Queue.size() == 0) {
			return null;
		}
		return mp4Queue.get(0);
	}
	
	public static int size(){
		return mp4Queue.size();
	}
	
	public static void clear(){
		mp4Queue.clear();
	}

}
