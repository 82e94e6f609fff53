/*
 * Checks the decode threads' queue rules, their tolerance of input they cannot decode, and the
 * ADPCM decoder's clamp. The frames are 6 bytes each: a four-byte start code, a NAL header byte
 * and an id byte, so a test can read back which frame a poll returned from index 5. A thread that
 * fails reports through an uncaught-exception handler into a shared list, which must stay empty.
 */
package alranix.ufo.sdk.pipeline;

import com.evvirio.gd145.DronePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import alranix.ufo.sdk.codec.AdpcmCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PipelineRulesTest {

    /**
     * In H.264 the low five bits of the header give the type: 0x41 is a plain slice, 0x65 an IDR
     * slice and 0x67 an SPS.
     */
    static byte[] frame(int nal, int id) {
        return new byte[]{0, 0, 0, 1, (byte) nal, (byte) id};
    }

    @Test
    public void h264WaitsForAKeyFrameAndDropsABacklogBackToTheLastOne() {
        FFDecodeThread h264 = new FFDecodeThread(1, 0, 320, 240);
        h264.deliverFrame(frame(0x41, 0));
        // A slice before any key frame is not queued.
        assertEquals(0, h264.frameQueue.size());
        h264.deliverFrame(frame(0x67, 1));
        h264.deliverFrame(frame(0x41, 2));
        // The SPS counts as the start of a key frame: it and the slice after it are both kept.
        assertEquals(2, h264.frameQueue.size());
        for (int i = 3; i < 30; i++) {
            // Ids 3 to 29 push the queue well past 20 frames, with the only IDR at id 20.
            h264.deliverFrame(frame(i == 20 ? 0x65 : 0x41, i));
        }
        // More than 20 behind: all is dropped but the last key frame, and the wait starts again.
        assertEquals(20, h264.pollFrame()[5]);
        assertEquals(0, h264.frameQueue.size());
        assertFalse(h264.receivedKeyframe);
        h264.stopDecoding();

        // MJPEG keeps every frame, and a backlog is simply dropped.
        FFDecodeThread mjpeg = new FFDecodeThread(0, 0, 320, 240);
        for (int i = 0; i < 25; i++) {
            mjpeg.deliverFrame(frame(0x41, i));
        }
        // After 25 frames, only frame 0 is left for polling.
        assertEquals(0, mjpeg.pollFrame()[5]);
        assertNull(mjpeg.pollFrame());
        mjpeg.stopDecoding();
    }

    @Test
    public void whatCannotBeDecodedIsPassedOverWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // No size yet: no decoder, and the thread ends quietly.
        FFDecodeThread sizeless = new FFDecodeThread(1, 0, 0, 0);
        sizeless.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        sizeless.start();
        sizeless.join(3000);
        // A key frame without the SPS and PPS start codes is passed over.
        HardwareDecodeThread hardware = new HardwareDecodeThread(1, 320, 240);
        hardware.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        hardware.start();
        hardware.deliverFrame(frame(0x65, 1));
        // An empty queue means the thread has taken the frame.
        DronePeer.until(hardware.frameQueue::isEmpty, 3000);
        hardware.stopDecoding();
        hardware.join(3000);
        // The list is the failure message, so any crash is shown.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void adpcmHoldsThePredictorTo16Bits() {
        byte[] up = new byte[200];
        // Every byte holds two 4-bit codes of 7, each pushing the sample up.
        java.util.Arrays.fill(up, (byte) 0x77);
        // 200 input bytes decode to 400 16-bit samples, which is 800 bytes.
        byte[] loud = new byte[800];
        AdpcmCodec.decode(up, up.length, loud);
        // The last sample is read little-endian and must sit at 32767, the 16-bit maximum.
        assertEquals(32767, (loud[798] & 0xFF) | (loud[799] << 8));
    }
}
