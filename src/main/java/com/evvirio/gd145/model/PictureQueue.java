/*
 * Keeps up to five image paths and drops the oldest when full; takeFromPicQueue returns the live
 * list itself, not a copy.
 */
package com.evvirio.gd145.model;

import java.util.ArrayList;
import java.util.List;

public class PictureQueue {
	
	private static final int MAX = 5;
	public static List<String> picQueue = new ArrayList<String>();

	public static void putToPicQueue(String url) {
		if (picQueue.size() == MAX) {
			picQueue.remove(0);
		}
		picQueue.add(url);
	}

	public static List<String> takeFromPicQueue() {
		return picQueue;
	}
	
	public static void clear(){
		picQueue.clear();
	}
	
	public static int size(){
		return picQueue.size();
	}

}
