/*
 * Exercises small view and utility classes one by one: DialogView's static loading and text
 * dialogs and the spinner inside, TrackLineView's touch-to-offset callback, ViewUtil's size and
 * margins, the FlyData flag byte that is shared as static state, WakeLockUtil after two acquires
 * and one release, and DCrashHandler passing an error on. A bare Activity is built where a Context
 * or parent is needed.
 */
package com.evvirio.gd145.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.FlightScreenTestBase;
import com.evvirio.gd145.R;
import com.evvirio.gd145.model.FlyData;
import com.evvirio.gd145.utils.DCrashHandler;
import com.evvirio.gd145.utils.ViewUtil;
import com.evvirio.gd145.utils.WakeLockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Down time and event time are both the current uptime; meta state is 0.
     */
    private static MotionEvent at(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void loadingAndTextDialogsShowAndGoAndTheSpinnerTurns() throws Exception {
        // The DialogView is not kept; it is only built with the activity before the static show
        // calls.
        new DialogView(Robolectric.buildActivity(Activity.class).setup().get());
        DialogView.showLoadingDialog("", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        LoadView spinner = loading.findViewById(R.id.load_img);
        // After 250 ms of looper time the spinner's startAngle must have moved to at least 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue((Integer) FlightScreenTestBase.field(LoadView.class, spinner, "startAngle") >= 40);
        DialogView.dimssLoadingDialog();
        assertFalse(loading.isShowing());

        DialogView.showTextDialog("text", null);
        Dialog text = ShadowDialog.getLatestDialog();
        assertTrue(text.isShowing());
        DialogView.dimssTipDialog();
        assertFalse(text.isShowing());
    }

    @Test
    public void aTwoPointLineSendsItsOneOffset() throws Exception {
        TrackLineView line = new TrackLineView(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> sent = new CopyOnWriteArrayList<>();
        // A list that other threads can add to, since the test waits for entries with
        // DronePeer.until rather than reading them at once.
        line.setTrackLineListener((x, y, tracking) -> sent.add(x + "," + y + "," + tracking));
        line.onTouchEvent(at(MotionEvent.ACTION_DOWN, 100, 100));
        // A move from (100, 100) to (112, 95) is an offset of 12 across and -5 down, the first
        // value expected.
        line.onTouchEvent(at(MotionEvent.ACTION_MOVE, 112, 95));
        line.onTouchEvent(at(MotionEvent.ACTION_UP, 112, 95));
        DronePeer.until(() -> sent.size() >= 2, 5000);
        line.stopTrackLine();
        assertEquals("12,-5,true", sent.get(0));
        // After release, a second callback reports 0, 0 with tracking false.
        assertEquals("0,0,false", sent.get(1));
    }

    @Test
    public void helpersKeepWhatTheyAreNotAskedToChange() {
        // Margins go left, top, right, bottom.
        LinearLayout parent = new LinearLayout(Robolectric.buildActivity(Activity.class).setup().get());
        View child = new View(parent.getContext());
        parent.addView(child);
        ViewUtil.setViewSizeAndMargin(child, 10, 10, 1, 2, 3, 4);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        assertEquals(3, lp.bottomMargin);
        assertEquals(4, lp.rightMargin);

        // Fixed height touches its own bit only.
        FlyData fly = new FlyData();
        // flagData_2 is static, so these two setters put other bits in place before the
        // fixed-height calls are checked against them.
        FlyData.setHeadless();
        FlyData.setSpeedHigh();
        int others = FlyData.flagData_2;
        fly.setFixedHeightMode();
        assertEquals(others, FlyData.flagData_2);
        fly.cancelFixedHeightMode();
        // Cancelling sets the bit of value 4 and leaves the others as they were.
        assertEquals(others | 4, FlyData.flagData_2);

        // One release lets go of the screen after two acquires.
        WakeLockUtil.acquire(parent.getContext());
        WakeLockUtil.acquire(parent.getContext());
        WakeLockUtil.release();
        // getLatestWakeLock is the last lock created through the shadowed PowerManager.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The crash handler hands on to the one it replaced.
        List<Throwable> handed = new CopyOnWriteArrayList<>();
        // The JVM-wide default handler is saved and restored in finally, so later tests get it
        // back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            // The DCrashHandler is created only after the recording handler is installed, and
            // exactly one throwable must reach that handler.
            new DCrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(1, handed.size());
    }
}
