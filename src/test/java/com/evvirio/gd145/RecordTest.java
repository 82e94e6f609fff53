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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.codec.FFVideoScale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RecordTest extends FlightScreenTestBase<MainActivity2> {


    private static int count(byte[] data, String tag) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int n = 0;
        for (int i = text.indexOf(tag); i >= 0; i = text.indexOf(tag, i + 1)) n++;
        return n;
    }

    /** FFmpeg's libraries read the file back: rewriting it takes at least one decoded frame. */
    private static void assertPlays(File video) throws Exception {
        File copy = new File(video.getParent(), "copy-" + video.getName());
        assertTrue(new FFVideoScale().videoScale(video.getPath(), copy.getPath(), 160, 120) >= 0);
        copy.delete();
    }

    @Test
    public void recordingsHoldTheStreamWithAThumbnailAndStopWithTheLink() throws Exception {
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        drone.awaitCommand(0x0F11, 3000);
        List<byte[]> mjpeg = java.util.Arrays.asList(Media.jpeg(640, 480, Color.RED), Media.jpeg(640, 480, Color.BLUE));
        stream(0x65, 2, mjpeg, 300);

        activity.findViewById(R.id.record_img).performClick();
        assertTrue(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        stream(0x65, 2, mjpeg, 2300);
        // One count per keep-alive, about one a second.
        String time = ((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString();
        assertTrue(time, time.equals("00:02") || time.equals("00:03"));
        activity.findViewById(R.id.iv_stop_record).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        DronePeer.idle(300);
        File avi = Media.savedWithSuffix("video", ".avi");
        byte[] data = Files.readAllBytes(avi.toPath());
        assertEquals("RIFF", new String(data, 0, 4, StandardCharsets.ISO_8859_1));
        assertTrue(count(data, "00dc") >= 10);
        assertPlays(avi);
        File thumbnail = new File(avi.getPath().replace(".avi", ".jpg"));
        assertEquals(640, ImageIO.read(thumbnail).getWidth());

        // H.264 goes to an .mp4; dropping the link ends the recording.
        DronePeer.idle(1000);
        List<byte[]> h264 = Media.h264Frames();
        stream(0x60, 1, h264, 300);
        activity.findViewById(R.id.record_img).performClick();
        stream(0x60, 1, h264, 1500);
        drone.dropClient();
        DronePeer.idle(500);
        assertFalse(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        File mp4 = Media.savedWithSuffix("video", ".mp4");
        assertNotNull(mp4);
        byte[] movie = Files.readAllBytes(mp4.toPath());
        assertEquals(1, count(movie, "moov"));
        assertPlays(mp4);
    }
}
