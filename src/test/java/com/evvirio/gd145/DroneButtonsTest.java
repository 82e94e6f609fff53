/*
 * Builds MainActivity2 against a DronePeer and plays the drone's own photo and record buttons as
 * replies carrying the C_PHONE_SNAPSHOT and C_PHONE_RECORD codes. Frames are streamed all along,
 * because the photo and the recording are both made from received video. A photo file must appear;
 * the recording must open in the SDK, show its view, close again, and leave an .avi bigger than
 * five frames.
 */
package com.evvirio.gd145;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.io.File;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DroneButtonsTest extends FlightScreenTestBase<MainActivity2> {


    @Test
    public void theDronesPhotoAndRecordButtonsSaveFiles() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        drone.awaitCommand(0x0F11, 3000);
        byte[] frame = Media.jpeg(320, 240, Color.ORANGE);
        GLBaseView view = activity.findViewById(R.id.surfaceview);
        // The first frame must be decoded before the drone asks for a photo.
        streamUntil(frame, () -> field(view, "mVideoWidth") == 320, 3000);
        drone.reply(MainActivity2.C_PHONE_SNAPSHOT & 0xFFFF, 1, 0);
        streamUntil(frame, () -> Media.saved("image").length > 0, 3000);
        assertEquals(1, Media.saved("image").length);

        // The SDK opens the recording at once; the screen shows it through the main looper.
        View recording = activity.findViewById(R.id.ll_root_record);
        // State 1 starts a recording; the later reply with state 0 stops it.
        drone.reply(MainActivity2.C_PHONE_RECORD & 0xFFFF, 1, 0);
        streamUntil(frame, () -> recording.getVisibility() == View.VISIBLE, 3000);
        assertTrue(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.VISIBLE, recording.getVisibility());
        // The condition is never true, so frames are streamed for the full 1200 ms.
        streamUntil(frame, () -> false, 1200);
        drone.reply(MainActivity2.C_PHONE_RECORD & 0xFFFF, 0, 0);
        streamUntil(frame, () -> recording.getVisibility() == View.INVISIBLE, 3000);
        assertFalse(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(View.INVISIBLE, recording.getVisibility());
        File avi = Media.savedWithSuffix("video", ".avi");
        assertNotNull(avi);
        // The .avi can keep growing after the close, so its size is polled for.
        DronePeer.until(() -> avi.length() > frame.length * 5, 3000);
        assertTrue(avi.length() > frame.length * 5);
    }
}
