package com.evvirio.gd145;

import android.app.Activity;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** A flight screen against the test's drone: closes both after each test, streams video to it. */
public abstract class FlightScreenTestBase<T extends Activity> {
    protected DronePeer drone;
    protected ActivityController<T> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        drone.close();
    }

    protected void click(int id) {
        controller.get().findViewById(id).performClick();
    }

    /** The next flight frame that matches, from the frames sent after this call. */
    protected byte[] frame(Predicate<byte[]> match) throws InterruptedException {
        drone.frames.clear();
        return drone.awaitFrame(match, 1500);
    }

    /** Streams the frames in turn, about 15 a second, for ms milliseconds. */
    protected void stream(int type, int resolution, List<byte[]> frames, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            drone.sendVideo(type, resolution, frames.get(i % frames.size()));
            DronePeer.idle(60);
        }
    }

    /** Streams one MJPEG frame at 320x240 until the condition holds or ms have passed. */
    protected void streamUntil(byte[] frame, BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            drone.sendVideo(0x65, 1, frame);
            DronePeer.idle(60);
        }
    }
}
