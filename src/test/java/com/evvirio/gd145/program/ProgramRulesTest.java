/*
 * Checks the rules a program must pass before it flies, using the activity's checkTime on programs
 * laid out by ProgramScreen. check builds each program on a new activity and returns valid, or
 * else the text of the latest toast. The second test shows that only blocks in the column under
 * Start count toward the program.
 */
package com.evvirio.gd145.program;

import com.evvirio.gd145.ProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramRulesTest {

    private static String check(Object... program) {
        ProgramScreen screen = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        screen.program(program);
        // Resetting toasts first keeps any toast shown while the screen was set up from being
        // taken for checkTime's.
        ShadowToast.reset();
        boolean valid = screen.activity.checkTime();
        String toast = ShadowToast.getTextOfLatestToast();
        return valid ? "valid" : toast;
    }

    @Test
    public void programsAreCheckedBeforeTheyFly() {
        assertEquals("The first module must be taken off", check("up", 1, "land", 0));
        assertEquals("The last module must be landing", check("take_off", 0, "up", 1));
        String loopRule = "The loop closure module must be behind the loop module and there must be other modules in between the two modules.";
        // A loop closed right away fails, and so does a close that comes before any loop.
        assertEquals(loopRule, check("take_off", 0, "loop", 2, "close_loop", 0, "land", 0));
        assertEquals(loopRule, check("take_off", 0, "close_loop", 0, "up", 1, "land", 0));
        // Each loop needs a close of its own.
        assertEquals(loopRule, check("take_off", 0, "loop", 2, "up", 1, "close_loop", 0, "loop", 2, "down", 1, "land", 0));
        // Land always takes 1 s. Loops count their body once per repeat: (6 + 5) x 3 + 1 = 34 s is
        // too long, (2 + 1) x 3 + 1 = 10 s is fine; 30 s is the most.
        assertEquals("Flying Time is Up to 30 Seconds.", check("take_off", 0, "loop", 3, "up", 6, "forward", 5, "close_loop", 0, "land", 0));
        assertEquals("valid", check("take_off", 0, "loop", 3, "up", 2, "forward", 1, "close_loop", 0, "land", 0));
        // Without loops the times add up directly: 10 + 10 + 9, plus 1 for land, makes 30 s, which
        // passes, while hover 10 makes 31 s and is refused.
        assertEquals("valid", check("take_off", 0, "up", 10, "down", 10, "hover", 9, "land", 0));
        assertEquals("Flying Time is Up to 30 Seconds.", check("take_off", 0, "up", 10, "down", 10, "hover", 10, "land", 0));
    }

    @Test
    public void blocksOutsideTheStartColumnAreNotPartOfTheProgram() {
        ProgramScreen screen = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        screen.program("take_off", 0, "up", 1, "land", 0);
        assertTrue(screen.activity.checkTime());
        // Land moved out of the column: the program no longer ends with it.
        screen.named("land").setLayoutFromPoint(100, 500);
        assertFalse(screen.activity.checkTime());
    }
}
