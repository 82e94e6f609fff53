/*
 * Exposes a static native interface for decoding, recording, GL drawing and tracking video, plus
 * one Java path that turns an event of two ints and four floats into an Android Message.
 * setHandlerCallback stores the single static Handler, and postEventFromNative packs each event
 * and queues it on that Handler.
 */
package alranix.ufo.sdk.codec;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class VideoDecRec {
	public static final int AV_CODEC_ID_MJPEG = 0;
	public static final int AV_CODEC_ID_H264 = 1;
	public static final int AV_CODEC_ID_H265 = 2;
	
	public static final int AV_OUT_YUV420P = 0;
	public static final int AV_OUT_RGB24 = 1;
	public static final int AV_OUT_BITMAP = 2;
		
	public native static int openDecoder(int format, int out, int width, int height);
	public native static void closeDecoder();

	public native static int openRecord(String path, int width, int height, int fps);
	public native static int openRecord2(String path, int width, int height, int fps, boolean bMp4);
	public native static int record(byte[] data, int length);
	public native static int recordAudio(byte[] data, int length);
	public native static void closeRecord();
	
	public native static int decodeToYUV420P(byte[] data, int length);
	public native static int decodeToRGB24(byte[] data, int length);
	public native static int decodeToBitmap(byte[] data, int length, Bitmap bitmap);
	
	public native static byte[] getYUV420P();
	public native static byte[] getRGB24();

	public native static void setGopSize(int gop);
	
	public native static int saveToPicture(String file);
	
	public native static void glInit(int width, int height);
	public native static void glDraw(int x, int y, int width, int height);
	public native static void glDeInit();
	
	//track
	public native static void nativeTrackCreate2(AssetManager mgr, String path, int deviceWidth, int deviceHeight);
	public native static void nativeTrackCreate(int deviceWidth, int deviceHeight);
	public native static void nativeTrackDestroy();
	public native static void nativeUpdateFrame(int cameraId);
	public native static void nativeStartDetect(int startX, float startY, float sizeRatio);
	public native static void nativeStartTrack(int startX, float startY, float offsetX, float offsetY, float sizeRatio);
	public native static void nativeStopTrack();
	public native static void nativeStartFollow();
	public native static void nativeStopFollow();
	public native static int nativeTrackConnect(String ip);

	/**
	 * One static handler is shared by all callers. A later call replaces it, and passing null
	 * stops event delivery.
	 */
	public static void setHandlerCallback(Handler handle) {
		handlerCallback = handle;
	}
	/**
	 * Puts what, arg1 and arg2 into a Message taken from the handler's pool and stores the four
	 * floats in a new float[4] as obj. It then queues the message, so the handler runs it on its
	 * own looper thread. For example, (5, 1, 0, 10, 20, 30, 40) arrives as what=5, arg1=1, arg2=0,
	 * obj={10, 20, 30, 40}.
	 */
	public static void postEventFromNative(int what, int arg1, int arg2, float x0, float y0, float x1, float y1) {
		// With no handler set, the event is silently dropped.
		if(handlerCallback != null) {
			Message msg = handlerCallback.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			float[] data = new float[4];
			data[0] = x0;
			data[1] = y0;
			data[2] = x1;
			data[3] = y1;
			msg.obj = data;
			handlerCallback.sendMessage(msg);
		}
	}
	private static Handler handlerCallback;

}
