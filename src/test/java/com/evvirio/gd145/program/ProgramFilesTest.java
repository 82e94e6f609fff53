/*
 * Saves, reopens and deletes a program through the program screen's file dialogs, and checks that
 * the program in progress outlives the activity. program turns the blocks into sorted lines of
 * name, time text and position. Two screens therefore compare equal when they hold the same blocks
 * in the same places, whatever their order in the list. open clicks a toolbar button and returns
 * the dialog it shows; pick clicks a row of the dialog's list.
 */
package com.evvirio.gd145.program;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;
import com.evvirio.gd145.views.BlockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramFilesTest {

    private static List<String> program(ProgramScreen screen) {
        List<String> blocks = new ArrayList<>();
        for (BlockView b : screen.blocks()) {
            blocks.add(b.name + " " + b.text.getText() + " @" + b.point_x + "," + b.point_y);
        }
        java.util.Collections.sort(blocks);
        return blocks;
    }

    private static Dialog open(ProgramScreen screen, int button) {
        screen.activity.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.list);
        // The row view is made fresh by the adapter and passed with the position as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void programsAreSavedOpenedDeletedAndKeptAcrossAPause() {
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        ProgramScreen screen = new ProgramScreen(controller.get());
        // Builds take_off, then up for 3, then land; the sorted description is kept to compare
        // against later.
        screen.program("take_off", 0, "up", 3, "land", 0);
        List<String> square = program(screen);

        Dialog save = open(screen, R.id.save_file);
        ((EditText) save.findViewById(R.id.inputText)).setText("square");
        save.findViewById(R.id.save_file).performClick();
        assertTrue(!save.isShowing());
        // The same name again is refused.
        Dialog same = open(screen, R.id.save_file);
        ((EditText) same.findViewById(R.id.inputText)).setText("square");
        same.findViewById(R.id.save_file).performClick();
        assertEquals("This name already exists", ShadowToast.getTextOfLatestToast());

        // New: only Start is left.
        open(screen, R.id.save_file).findViewById(R.id.back_to_new_file).performClick();
        assertEquals(1, screen.blocks().size());

        Dialog openDialog = open(screen, R.id.open_file);
        assertEquals(1, ((ListView) openDialog.findViewById(R.id.list)).getAdapter().getCount());
        pick(openDialog, 0);
        openDialog.findViewById(R.id.open_file_blue).performClick();
        screen.layout();
        assertEquals(square, program(screen));

        // The program in progress survives a pause and a new screen.
        controller.pause().stop().destroy();
        ProgramScreen again = new ProgramScreen(Robolectric.buildActivity(ProgramActivity.class).setup().get());
        assertEquals(square, program(again));

        Dialog delete = open(again, R.id.open_file);
        pick(delete, 0);
        delete.findViewById(R.id.delete_file).performClick();
        assertEquals(0, ((ListView) delete.findViewById(R.id.list)).getAdapter().getCount());
        // Saved names are kept in the history string set of the history preferences, which must be
        // empty once the only program is deleted.
        assertTrue(again.activity.getSharedPreferences("history", Context.MODE_PRIVATE).getStringSet("history", null).isEmpty());
    }
}
