/*
 * Records from the flight screen twice. MJPEG goes to an .avi with a .jpg thumbnail and is stopped
 * by its button. H.264 goes to an .mp4, ended by dropping the drone's client. Each file is awaited
 * until a marker shows in its bytes and is then read back with FFVideoScale.
 */
package com.evvirio.gd145;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.codec.FFVideoScale;
import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RecordTest extends FlightScreenTestBase<MainActivity2> {


    /**
     * ISO-8859-1 maps each byte to one char, so positions match; searching again from i + 1 also
     * counts overlapping matches.
     */
    private static int count(byte[] data, String tag) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int n = 0;
        for (int i = text.indexOf(tag); i >= 0; i = text.indexOf(tag, i + 1)) n++;
        return n;
    }

    /** The recording's bytes once its writer has finished it: the tag (AVI index, MP4 header) is written. */
    private static byte[] finished(String suffix, String tag) throws InterruptedException {
        // A one-element array, so the polling lambda can store the last bytes read.
        byte[][] data = {new byte[0]};
        DronePeer.until(() -> {
            try {
                // A file not yet there gives a null from savedWithSuffix and a
                // NullPointerException on toPath; that and a failed read both mean keep polling.
                data[0] = Files.readAllBytes(Media.savedWithSuffix("video", suffix).toPath());
            } catch (IOException | NullPointerException e) {
                return false;
            }
            return count(data[0], tag) > 0;
        }, 3000);
        // After a timeout this is the last read, possibly without the tag, or empty if nothing was
        // read.
        return data[0];
    }

    /** FFmpeg's libraries read the file back: rewriting it takes at least one decoded frame. */
    private static void assertPlays(File video) throws Exception {
        File copy = new File(video.getParent(), "copy-" + video.getName());
        // A result of 0 or more counts as played; the copy is deleted because its name also ends
        // with the suffix and could be found by later lookups.
        assertTrue(new FFVideoScale().videoScale(video.getPath(), copy.getPath(), 160, 120) >= 0);
        copy.delete();
    }

    @Test
    public void recordingsHoldTheStreamWithAThumbnailAndStopWithTheLink() throws Exception {
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        drone.awaitCommand(0x0F11, 3000);
        // Two colours in turn, so consecutive frames differ.
        List<byte[]> mjpeg = java.util.Arrays.asList(Media.jpeg(640, 480, Color.RED), Media.jpeg(640, 480, Color.BLUE));
        GLBaseView view = activity.findViewById(R.id.surfaceview);
        stream(0x65, 2, mjpeg, () -> field(view, "mVideoWidth") == 640, 3000);

        activity.findViewById(R.id.record_img).performClick();
        assertTrue(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        // One count per keep-alive, about one a second.
        TextView timer = activity.findViewById(R.id.tv_record_time);
        // Streams until the timer reads 00:02, at most 6 s.
        stream(0x65, 2, mjpeg, () -> timer.getText().toString().equals("00:02"), 6000);
        assertEquals("00:02", timer.getText().toString());
        activity.findViewById(R.id.iv_stop_record).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        byte[] data = finished(".avi", "idx1");
        File avi = Media.savedWithSuffix("video", ".avi");
        assertEquals("RIFF", new String(data, 0, 4, StandardCharsets.ISO_8859_1));
        // In an AVI each video frame chunk of stream 0 is tagged 00dc; about 2 s at roughly 15
        // frames a second should give well over 10.
        assertTrue(count(data, "00dc") >= 10);
        assertPlays(avi);
        // The thumbnail shares the video's path with .jpg in place of .avi.
        File thumbnail = new File(avi.getPath().replace(".avi", ".jpg"));
        assertEquals(640, ImageIO.read(thumbnail).getWidth());

        // H.264 goes to an .mp4; dropping the link ends the recording.
        DronePeer.idle(1000);
        List<byte[]> h264 = Media.h264Frames();
        stream(0x60, 1, h264, () -> field(view, "mVideoWidth") == 320, 3000);
        activity.findViewById(R.id.record_img).performClick();
        // Records for 1.5 s; the condition never holds, so it runs the full time.
        stream(0x60, 1, h264, () -> false, 1500);
        drone.dropClient();
        View recording = activity.findViewById(R.id.ll_root_record);
        // The record bar hiding marks that the dropped link ended the recording.
        DronePeer.until(() -> recording.getVisibility() == View.INVISIBLE, 3000);
        assertFalse(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.INVISIBLE, recording.getVisibility());
        // A finished MP4 holds exactly one moov atom.
        assertEquals(1, count(finished(".mp4", "moov"), "moov"));
        assertPlays(Media.savedWithSuffix("video", ".mp4"));
    }
}
