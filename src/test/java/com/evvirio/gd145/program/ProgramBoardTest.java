/*
 * Checks the program screen's command board and the blocks it makes, the dragging and snapping of
 * blocks, and the number pad that sets a block's time. Each test wraps a freshly set-up activity
 * in ProgramScreen, whose press, drag, named, blocks, layout and dp calls stand in for taps and
 * finger drags. Pixel positions assume the xhdpi qualifier. The main looper is idled by hand where
 * the board slides, so the translation is read at its end value.
 */
package com.evvirio.gd145.program;

import android.app.Dialog;
import android.widget.TextView;

import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;
import com.evvirio.gd145.views.BlockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.evvirio.gd145.FlightScreenTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramBoardTest {

    @Test
    public void boardSlidesInAndBlocksAreMadeOnlyOnceForTakeOffAndLand() {
        ProgramScreen screen = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        ProgramActivity activity = screen.activity;
        android.view.View board = activity.findViewById(R.id.command_board);
        activity.findViewById(R.id.leftSide_navigation).performClick();
        screen.layout();
        // Idling 300 ms lets the slide finish: the board sits at dp(380) while open, and at -300
        // px once the background tap closes it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(screen.dp(380), board.getTranslationX(), 1f);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.tools_function).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.command_board_takeOff).getVisibility());
        activity.findViewById(R.id.background_bg).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(-300, board.getTranslationX(), 1f);

        for (String name : new String[]{"up", "down", "forward", "backward", "left", "right", "left_yaw", "right_yaw",
                "turn", "hover", "photo", "video", "loop", "close_loop", "take_off", "land"}) {
            // Each board icon named here must yield a block of that name; take_off and land are
            // pressed once each in this loop.
            BlockView block = screen.press(ProgramScreen.icon(name));
            assertNotNull(name, block);
            assertEquals(name, block.name);
        }
        // A block made as a loop shows its steps and count and takes taps on both.
        activity.createBlock("2", "3", true);
        // The loop block made by createBlock is the last one in the list.
        BlockView loop = screen.blocks().get(screen.blocks().size() - 1);
        assertEquals("2", loop.tv_steps.getText().toString());
        assertEquals("3", loop.tv_times.getText().toString());
        assertTrue(loop.tv_steps.hasOnClickListeners());
        screen.layout();
        // Once take_off and land exist, pressing their board entries again makes nothing. The
        // count is Start, the 16 blocks from the loop above and the loop from createBlock: 18.
        assertNull(screen.press(R.id.command_board_takeOff));
        assertNull(screen.press(R.id.command_board_land_new));
        assertEquals(18, screen.blocks().size());
    }

    @Test
    public void dragsSnapBlocksIntoColumnsUnderStartAndTrashDeletes() {
        ProgramScreen screen = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        // h is dp(30) in px; the snap expected below puts a block at the y of the one above plus h
        // minus 20.
        int h = screen.dp(30);
        BlockView takeOff = screen.press(R.id.command_board_takeOff);
        screen.drag(takeOff, 900, 400);
        assertEquals(900, takeOff.point_x);
        BlockView up = screen.press(R.id.up);
        // Below take-off in its column, then a little higher: it snaps on, 20 px overlapping.
        screen.drag(up, 900, 400 + h + 15, 900, 400 + h + 14);
        assertEquals(900, up.point_x);
        assertEquals(400 + h - 20, up.point_y);

        // Start dragged over the column carries it.
        BlockView start = screen.named("Start");
        int sw = screen.dp(120), w = screen.dp(100);
        // Start is sw wide and blocks are w wide. The drag ends with Start's right edge over the
        // column's right edge: first 2 px short, then exactly, while y moves from 330 to 332.
        screen.drag(start, 900 + w - sw - 2, 330, 900 + w - sw, 332);
        // After the drop, take-off lines up under Start within 10 px and up keeps its 20 px
        // overlap, so the whole column moved together.
        assertEquals(start.point_x + sw, takeOff.point_x + w, 10);
        assertTrue(takeOff.point_y > start.point_y);
        assertEquals(takeOff.point_x, up.point_x);
        assertEquals(takeOff.point_y + h - 20, up.point_y);

        // A block dragged into the trash strip on the left goes; the others stay.
        BlockView down = screen.press(R.id.down);
        // The drag moves left in steps to x 20, into the trash strip. The trash background must be
        // hidden again once the block is gone.
        screen.drag(down, 300, 600, 250, 600, 20, 600);
        assertNull(screen.named("down"));
        assertEquals(android.view.View.GONE, screen.activity.findViewById(R.id.trash_bg).getVisibility());
        assertNotNull(screen.named("up"));
        assertNotNull(screen.named("take_off"));
    }

    @Test
    public void numberPadSetsABlocksTimeUpToTwoDigitsByTouch() {
        ProgramScreen screen = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        BlockView up = screen.press(R.id.up);
        // Clicking the block's time text opens the number pad as the latest dialog. Idling the
        // looper lets it finish showing before any key is tapped.
        up.text.performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // Every key is inside the pad's window, where a finger reaches it.
        for (int key : new int[]{R.id.one, R.id.two, R.id.three}) tap(pad.findViewById(key));
        // Three digits give 12: a third digit is ignored once two are entered.
        assertEquals("12", ((TextView) pad.findViewById(R.id.showInputText)).getText().toString());
        // Each pass deletes the second digit and types another, so the value goes 14, 15 and so on
        // to 18, then 10, and ends at 19.
        for (int key : new int[]{R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.zero, R.id.nine}) {
            tap(pad.findViewById(R.id.delete));
            tap(pad.findViewById(key));
        }
        tap(pad.findViewById(R.id.ok));
        assertEquals("19", up.text.getText().toString());
        assertTrue(!pad.isShowing());

        // Digits of a pad closed without OK are not carried on; OK with none sets 0.
        up.text.performClick();
        // These keys are clicked directly rather than tapped through the window. The pad is then
        // cancelled, so the 1 is dropped.
        ShadowDialog.getLatestDialog().findViewById(R.id.one).performClick();
        ShadowDialog.getLatestDialog().cancel();
        up.text.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("0", up.text.getText().toString());
    }
}
