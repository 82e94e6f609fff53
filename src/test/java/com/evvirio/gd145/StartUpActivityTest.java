package com.evvirio.gd145;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.evvirio.TachApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Test
    public void splashHandsOverToTheFlightScreenAfter1200ms() {
        ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
        StartUpActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity2.class, next).setup();
        // The application lets go of the splash once it is gone.
        List<?> opened = (List<?>) FlightScreenTestBase.field(TachApplication.class, TachApplication.getInstance(), "activityList");
        assertFalse(opened.contains(splash));
    }

    @Test
    public void flightScreenRetriesTheLinkEvery1500msWhileNoDroneAnswers() throws Exception {
        // A peer that drops every connection at once, like a drone that is not there.
        try (ServerSocket peer = new ServerSocket(6320, 1, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(10);
            Robolectric.buildActivity(MainActivity2.class).setup();
            long first = acceptAndDrop(peer);
            // The drop reaches the activity on the main looper; its retry is posted 1500 ms later.
            long second = acceptAndDrop(peer);
            assertTrue(second - first >= 1400);
        }
    }

    /** Runs the main looper in real time until the app connects, then drops the link. */
    private static long acceptAndDrop(ServerSocket peer) throws Exception {
        long[] at = {0};
        DronePeer.until(() -> {
            try (Socket socket = peer.accept()) {
                at[0] = System.currentTimeMillis();
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 10000);
        assertTrue("the app connects", at[0] > 0);
        return at[0];
    }
}
