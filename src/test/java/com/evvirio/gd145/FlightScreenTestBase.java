package com.evvirio.gd145;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import alranix.ufo.sdk.view.GLBaseView;

import static org.robolectric.Shadows.shadowOf;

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

    /** The drawable resource an icon shows. */
    public static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger on the view's window where the view is drawn; outside a dialog's window it closes it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the video view holds of the last picture decoded for it: mVideoWidth, mVideoHeight, mDataPtr. */
    public static long field(GLBaseView view, String name) {
        return ((Number) field(GLBaseView.class, view, name)).longValue();
    }

    /** The value of a private field that owner declares, read from o. */
    public static Object field(Class<?> owner, Object o, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next flight frame that matches, from the frames sent after this call. */
    protected byte[] frame(Predicate<byte[]> match) throws InterruptedException {
        drone.frames.clear();
        return drone.awaitFrame(match, 1500);
    }

    /** Streams the frames in turn, about 15 a second, until the condition holds or ms have passed. */
    protected void stream(int type, int resolution, List<byte[]> frames, BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (int i = 0; !done.getAsBoolean() && System.currentTimeMillis() < end; i++) {
            drone.sendVideo(type, resolution, frames.get(i % frames.size()));
            DronePeer.idle(60);
        }
    }

    /** Streams one MJPEG frame at 320x240 until the condition holds or ms have passed. */
    protected void streamUntil(byte[] frame, BooleanSupplier done, long ms) throws Exception {
        stream(0x65, 1, Collections.singletonList(frame), done, ms);
    }
}
