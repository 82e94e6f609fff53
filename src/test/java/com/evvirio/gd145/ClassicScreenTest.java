/*
 * Builds MainActivity against a DronePeer and goes through the screen's main path: the link opens
 * video, frames are decoded, and the Wi-Fi icon follows the signal level. A photo is taken and the
 * shutter sound plays; a recording runs while its timer counts, then stops and leaves an .avi.
 * Finally the gallery button starts GalleryActivity. Media players and the Wi-Fi level come from
 * Robolectric shadows, and the files are found through Media.saved.
 */
package com.evvirio.gd145;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiManager;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.view.GLBaseView;
import com.evvirio.gd145.gallery.GalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classic flight screen, through its own code: link, video, Wi-Fi, photo, record, gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ClassicScreenTest extends FlightScreenTestBase<MainActivity> {


    @Test
    public void classicScreenConnectsShowsVideoTakesPhotosAndRecords() throws Exception {
        // Any data source gets a 1000 ms duration, so the shadow player can prepare the screen's
        // sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Half signal should choose the second Wi-Fi icon.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The screen opens video by itself; the test only waits for 0x0F11.
        drone.awaitCommand(0x0F11, 3000);
        List<byte[]> frames = Arrays.asList(Media.jpeg(320, 240, Color.RED), Media.jpeg(320, 240, Color.WHITE));
        GLBaseView view = activity.findViewById(R.id.surfaceview);
        // 320 x 240 frames are sent until the view reports a width of 320.
        stream(0x65, 1, frames, () -> field(view, "mVideoWidth") == 320, 3000);
        assertTrue(UFOSDK.shareInstance().isVideoOpened());
        ImageView wifi = activity.findViewById(R.id.iv_wifi);
        DronePeer.until(() -> shown(wifi) == R.drawable.rd_wifi_status_2, 2000);
        assertEquals(R.drawable.rd_wifi_status_2, shown(wifi));

        activity.findViewById(R.id.camera_layout).performClick();
        streamUntil(frames.get(0), () -> Media.saved("image").length > 0, 3000);
        assertEquals(1, Media.saved("image").length);
        // The photo also starts the shared shutter player.
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        activity.findViewById(R.id.record_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());
        // One count per keep-alive, about one a second.
        TextView timer = activity.findViewById(R.id.tv_record_time);
        // Frames keep flowing while waiting up to 6 s for the timer to reach 00:02.
        stream(0x65, 1, frames, () -> timer.getText().toString().equals("00:02"), 6000);
        assertEquals("00:02", timer.getText().toString());
        activity.findViewById(R.id.iv_stop_record).performClick();
        // Stopping leaves an .avi among the saved video files.
        assertNotNull(Media.savedWithSuffix("video", ".avi"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_root_record).getVisibility());

        activity.findViewById(R.id.gallery_layout).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
