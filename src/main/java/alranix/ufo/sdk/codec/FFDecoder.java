package alranix.ufo.sdk.codec;

/**
 * Decodes one video stream in native code: MJPEG (codec 0) or H.264 Annex-B (codec 1). Each
 * decoded picture is converted into one native buffer at the stream's size, RGB24 (mode 0) or
 * YUV420P (mode 1), whose address stays the same for the decoder's life so a GL view can draw it.
 */
public class FFDecoder {
	/**
	 * Address of the native decoder; 0 once deinitialised.
	 */
	private long mNativeContext;

	public static FFDecoder getDecoder(int codec, int mode, int width, int height) {
		FFDecoder decoder = new FFDecoder();
		decoder.mNativeContext = decoder.initDecoder(codec, mode, width, height);
		return decoder.mNativeContext != 0 ? decoder : null;
	}

	private native long initDecoder(int codec, int mode, int width, int height);

	/**
	 * Address of the picture buffer that every successful decode rewrites.
	 */
	public native long getDecodedDataPtr();

	/**
	 * Returns > 0 when a picture came out of this frame, 0 when the decoder wants more, < 0 on error.
	 */
	public native int decode(byte[] data, int length);

	/**
	 * Writes the last decoded picture as a JPEG file. Returns 0 on success, < 0 on failure.
	 */
	public native int snapshot(String path);

	public native void deinitDecoder();
}
