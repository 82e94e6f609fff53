package alranix.ufo.sdk.codec;

/**
 * Writes received video frames, without re-encoding, into an .avi (MJPEG, codec 0) or .mp4
 * (H.264, codec 1) file in native code, with audio packets where the file takes them.
 */
public class FFRecorder {
	/**
	 * Address of the native recorder; 0 while none is open.
	 */
	private long mNativeContext;
	private int videoFrameRate = 20;

	public void setVideoFrame(int fps) {
		videoFrameRate = fps;
	}

	/**
	 * Opens the file. Returns > 0 when it is ready for frames.
	 */
	public int initRecorder(String path, int codec, int width, int height, boolean audio) {
		return nativeInit(path, codec, width, height, videoFrameRate, audio);
	}

	private native int nativeInit(String path, int codec, int width, int height, int fps, boolean audio);

	public native int recordVideo(byte[] data, int length);

	public native int recordAudio(byte[] data, int length);

	/**
	 * Finishes and closes the file.
	 */
	public native void deinitRecorder();
}
