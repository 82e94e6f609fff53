package com.evvirio.gd145.program;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.FlightScreenTestBase;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alranix.ufo.sdk.UFOSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramRunTest extends FlightScreenTestBase<ProgramActivity> {
    private ProgramScreen screen;
    private final byte[] picture;

    public ProgramRunTest() throws Exception {
        picture = Media.jpeg(320, 240, Color.YELLOW);
    }

    private void connect() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        drone = new DronePeer();
        controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        screen = new ProgramScreen(controller.get());
        drone.awaitCommand(0x0F11, 3000);
        streamUntil(picture, () -> UFOSDK.shareInstance().isVideoOpened(), 3000);
    }

    private boolean flying() {
        return (Boolean) field(ProgramActivity.class, screen.activity, "isFly");
    }

    /** What each flight frame does, run together: unlock, pulse (take-off/land), up, centre. */
    private static String state(byte[] f) {
        if ((f[8] & 0x08) != 0) return "pulse";
        if ((f[5] & 0xFF) == 0xEB) return "unlock";
        if ((f[1] & 0xFF) == 210) return "up";
        return "centre";
    }

    /** Adds the states of the flight frames received so far, each change once. */
    private void note(List<String> states) {
        for (byte[] f; (f = drone.frames.poll()) != null; ) {
            String s = state(f);
            if (states.isEmpty() || !states.get(states.size() - 1).equals(s)) states.add(s);
        }
    }

    /** Streams video and notes the frames' states until the flight is over or ms have passed. */
    private List<String> fly(long ms) throws Exception {
        List<String> states = new ArrayList<>();
        streamUntil(picture, () -> {
            note(states);
            return !flying() && states.size() >= 2;
        }, ms);
        return states;
    }

    @Test
    public void aValidProgramTakesOffAndPlaysItsBlocksInOrder() throws Exception {
        connect();
        screen.program("take_off", 0, "loop", 2, "up", 1, "close_loop", 0, "photo", 2, "video", 2, "land", 0);
        drone.frames.clear();
        screen.touchStart();
        assertEquals("Start!", ShadowToast.getTextOfLatestToast());
        List<String> states = fly(40000);
        states = states.subList(states.indexOf("unlock"), states.size());
        // Unlock, the take-off pulse, the loop's two ups with the centre between, then the land pulse.
        assertEquals(List.of("unlock", "pulse", "centre", "up", "centre", "up", "centre", "pulse"), states.subList(0, Math.min(8, states.size())));
        assertFalse(states.toString(), states.subList(8, states.size()).contains("up"));
        // Each block ends with its time: one photo a second, and one recording, closed at its end.
        assertEquals(2, Media.saved("image").length);
        streamUntil(picture, () -> false, 1500);
        assertFalse(UFOSDK.shareInstance().isRecordOpened());
        assertEquals(1, Arrays.stream(Media.saved("video")).filter(f -> f.getName().endsWith(".avi")).count());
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
        assertFalse(flying());
        // The blocks still queued are skipped: once the stop's 400 ms pulse is over, no landing
        // pulse follows.
        DronePeer.idle(700);
        drone.frames.clear();
        List<String> after = new ArrayList<>();
        DronePeer.until(() -> {
            note(after);
            return false;
        }, 8000);
        assertTrue(after.toString(), !after.contains("pulse") && after.contains("centre"));
    }
}
