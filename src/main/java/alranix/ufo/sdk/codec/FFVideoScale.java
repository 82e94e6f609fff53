package alranix.ufo.sdk.codec;

/**
 * Rewrites a recording at another picture size in native code.
 */
public class FFVideoScale {
	/**
	 * Reads inPath and writes outPath at width x height, in the same container. Returns >= 0 on
	 * success, < 0 on failure.
	 */
	public native int videoScale(String inPath, String outPath, int width, int height);
}
