/*
 * Checks that video packets sent by a DronePeer end up as decoded pictures in the flight screen's
 * GLBaseView: MJPEG at 640x480 first, then H.264 at 320x240. Progress is read by reflection from
 * the view's private fields, polling until the width matches.
 */
package com.evvirio.gd145;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.util.List;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LiveVideoTest extends FlightScreenTestBase<MainActivity2> {

    /** Decoded pictures reach the flight screen's view: its size and a picture address. */
    private static void awaitPicture(GLBaseView view, int width, int height) throws Exception {
        // Only the width is polled; height and the picture address are then read from the same
        // decoded picture.
        DronePeer.until(() -> field(view, "mVideoWidth") == width, 3000);
        assertEquals(width, field(view, "mVideoWidth"));
        assertEquals(height, field(view, "mVideoHeight"));
        assertTrue(field(view, "mDataPtr") > 0);
    }

    @Test
    public void mjpegAndH264FramesAreDecodedForTheFlightScreen() throws Exception {
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        GLBaseView view = controller.get().findViewById(R.id.surfaceview);
        // Video is sent only after command 0x0F11 has reached the drone.
        drone.awaitCommand(0x0F11, 3000);
        for (int i = 0; i < 3; i++) {
            drone.sendVideo(0x65, 2, Media.jpeg(640, 480, Color.RED));
        }
        awaitPicture(view, 640, 480);
        assertTrue(UFOSDK.shareInstance().isVideoOpened());

        // The stream changes to H.264 at 320x240: a new decoder takes over.
        List<byte[]> frames = Media.h264Frames();
        // All sample frames in file order, the key frame first, so the new decoder starts on it.
        for (byte[] f : frames) {
            drone.sendVideo(0x60, 1, f);
        }
        awaitPicture(view, 320, 240);
    }
}
