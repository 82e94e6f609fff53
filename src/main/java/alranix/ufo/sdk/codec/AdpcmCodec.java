package alranix.ufo.sdk.codec;

/**
 * IMA ADPCM: each input byte holds two 4-bit samples, low nibble first, each decoded into a
 * 16-bit little-endian PCM sample. Every call starts from a zero predictor and step index.
 */
public class AdpcmCodec {
	private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};

	private static final int[] STEP_TABLE = {
			7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
			73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
			449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
			2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845,
			8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086,
			29794, 32767};

	/**
	 * Decodes length bytes of input into out, which takes 4 bytes per input byte.
	 */
	public static void decode(byte[] in, int length, byte[] out) {
		int predictor = 0;
		int index = 0;
		int o = 0;
		for (int i = 0; i < length * 2; i++) {
			int code = (i & 1) == 0 ? in[i >> 1] & 0x0F : (in[i >> 1] >> 4) & 0x0F;
			int step = STEP_TABLE[index];
			int diff = step >> 3;
			if ((code & 4) != 0) diff += step;
			if ((code & 2) != 0) diff += step >> 1;
			if ((code & 1) != 0) diff += step >> 2;
			predictor += (code & 8) != 0 ? -diff : diff;
			predictor = Math.max(-32768, Math.min(32767, predictor));
			index = Math.max(0, Math.min(88, index + INDEX_TABLE[code & 7]));
			out[o++] = (byte) predictor;
			out[o++] = (byte) (predictor >> 8);
		}
	}
}
