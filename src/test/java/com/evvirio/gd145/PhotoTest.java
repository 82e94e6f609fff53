/*
 * Tests the flight screen's shutter. Before the link is up, a notice fragment shows instead of a
 * photo. Once MJPEG is streaming, a click swaps the icon, plays the sound and saves the streamed
 * frame as a JPEG under AT96/image. With H.264 streaming, a second photo comes from that decoder.
 * Photos are counted in that directory to tell each new one apart.
 */
package com.evvirio.gd145;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import com.evvirio.gd145.fragments.NotificationYesFragment;

import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PhotoTest extends FlightScreenTestBase<MainActivity2> {


    /**
     * Waits up to 3 s for the count, then requires exactly that many and returns the greatest by
     * File ordering, i.e. by path.
     */
    private static File awaitPhoto(int count) throws InterruptedException {
        DronePeer.until(() -> Media.saved("image").length >= count, 3000);
        assertEquals(count, Media.saved("image").length);
        // Named by the time they were taken.
        return java.util.Collections.max(java.util.Arrays.asList(Media.saved("image")));
    }

    @Test
    public void photoSavesTheStreamedFrameWithSoundAndFlash() throws Exception {
        // The host plays any sound: a second long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        drone = new DronePeer();
        // Before the link is up there is no video: the notice shows instead.
        drone.loginReplyLength = 11;
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        ImageView shutter = activity.findViewById(R.id.camera_img);
        shutter.performClick();
        // The notice is looked up by its tag "fix_type".
        DronePeer.until(() -> activity.getSupportFragmentManager().findFragmentByTag("fix_type") != null, 1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fix_type") instanceof NotificationYesFragment);

        // Replying to the login brings the link up; streaming waits for 0x0F11.
        drone.reply(0x8F10, 4, 0);
        drone.awaitCommand(0x0F11, 3000);
        byte[] green = Media.jpeg(640, 480, Color.GREEN);
        GLBaseView view = activity.findViewById(R.id.surfaceview);
        // Streams until a picture is decoded at 640 wide.
        stream(0x65, 2, List.of(green), () -> field(view, "mVideoWidth") == 640, 3000);
        shutter.performClick();
        // Runs the looper tasks due now, so the click's icon change and sound have started.
        DronePeer.idle(0);
        assertEquals(R.drawable.rd_snapshot_sel, shown(shutter));
        assertTrue(MainActivity2.mediaPlayer.isPlaying());
        // One more frame is sent after the click before the file is awaited.
        drone.sendVideo(0x65, 2, green);
        BufferedImage photo = ImageIO.read(awaitPhoto(1));
        assertEquals(640, photo.getWidth());
        // The centre pixel of 640x480; JPEG is lossy, so loose bounds stand in for exact green.
        Color middle = new Color(photo.getRGB(320, 240));
        assertTrue(middle.toString(), middle.getGreen() > 200 && middle.getRed() < 50 && middle.getBlue() < 50);
        DronePeer.until(() -> shown(shutter) == R.drawable.rd_snapshot, 2000);
        assertEquals(R.drawable.rd_snapshot, shown(shutter));

        // An H.264 stream at 320x240: its decoder writes the JPEG (a second later, so the names differ).
        DronePeer.idle(1000);
        List<byte[]> frames = Media.h264Frames();
        // The first two frames, key frame first, until the view shows 320 wide.
        stream(0x60, 1, frames.subList(0, 2), () -> field(view, "mVideoWidth") == 320, 3000);
        shutter.performClick();
        // Frames 2 to 4 follow the click, so the sample needs at least five frames.
        for (int i = 2; i < 5; i++) {
            drone.sendVideo(0x60, 1, frames.get(i));
        }
        BufferedImage decoded = ImageIO.read(awaitPhoto(2));
        assertNotNull(decoded);
        assertEquals(240, decoded.getHeight());
    }
}
