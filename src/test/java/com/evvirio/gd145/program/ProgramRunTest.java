package com.evvirio.gd145.program;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import alranix.ufo.sdk.UFOSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramRunTest {
    private DronePeer drone;
    private ActivityController<ProgramActivity> controller;
    private ProgramScreen screen;
    private final byte[] picture;

    public ProgramRunTest() throws Exception {
        picture = Media.jpeg(320, 240, Color.YELLOW);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        drone.close();
    }

    private void connect() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        drone = new DronePeer();
        controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        screen = new ProgramScreen(controller.get());
        drone.awaitCommand(0x0F11, 3000);
        long end = System.currentTimeMillis() + 3000;
        while (!UFOSDK.shareInstance().isVideoOpened() && System.currentTimeMillis() < end) {
            drone.sendVideo(0x65, 1, picture);
            DronePeer.idle(60);
        }
    }

    private boolean flying() throws Exception {
        Field f = ProgramActivity.class.getDeclaredField("isFly");
        f.setAccessible(true);
        return (Boolean) f.get(screen.activity);
    }

    /** What each flight frame does, run together: unlock, pulse (take-off/land), up, centre. */
    private static String state(byte[] f) {
        if ((f[8] & 0x08) != 0) return "pulse";
        if ((f[5] & 0xFF) == 0xEB) return "unlock";
        if ((f[1] & 0xFF) == 210) return "up";
        return "centre";
    }

    /** Streams video and notes the frames' states until the flight is over or ms have passed. */
    private List<String> fly(long ms) throws Exception {
        List<String> states = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (flying() || states.size() < 2)) {
            drone.sendVideo(0x65, 1, picture);
            DronePeer.idle(60);
            for (byte[] f; (f = drone.frames.poll()) != null; ) {
                String s = state(f);
                if (states.isEmpty() || !states.get(states.size() - 1).equals(s)) states.add(s);
            }
        }
        return states;
    }

    @Test
    public void aValidProgramTakesOffAndPlaysItsBlocksInOrder() throws Exception {
        connect();
        screen.program("take_off", 0, "loop", 2, "up", 1, "close_loop", 0, "photo", 1, "video", 1, "land", 0);
        drone.frames.clear();
        screen.touchStart();
        assertEquals("Start!", ShadowToast.getTextOfLatestToast());
        List<String> states = fly(30000);
        // Unlock, the take-off pulse, the loop's two ups with the centre between, then the land
        // pulse, which repeats each second until the block's timer ends.
        assertEquals(List.of("centre", "unlock", "pulse", "centre", "up", "centre", "up", "centre", "pulse"), states.subList(0, 9));
        assertTrue(states.toString(), !states.subList(9, states.size()).contains("up"));
        assertTrue(Media.saved("image").length >= 1);
        assertNotNull(Media.savedWithSuffix("video", ".avi"));
    }

    @Test
    public void stopLandsAndSaysSo() throws Exception {
        connect();
        screen.program("take_off", 0, "up", 5, "land", 0);
        screen.touchStart();
        fly(4000);
        drone.frames.clear();
        screen.activity.findViewById(R.id.stop).performClick();
        assertEquals("Drone flight aborted", ShadowToast.getTextOfLatestToast());
        List<String> states = fly(1000);
        assertTrue(states.toString(), states.contains("pulse"));
        assertTrue(!flying());
        // The blocks still queued are skipped: once the stop's 400 ms pulse is over, no landing
        // pulse follows.
        DronePeer.idle(700);
        drone.frames.clear();
        List<String> after = new ArrayList<>();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            DronePeer.idle(100);
            for (byte[] f; (f = drone.frames.poll()) != null; ) after.add(state(f));
        }
        assertTrue(after.toString(), !after.contains("pulse") && after.contains("centre"));
    }
}
