package com.evvirio.gd145.program;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;
import com.evvirio.gd145.views.BlockView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the program screen as a finger does: presses board icons, drags blocks, touches Start. */
public class ProgramScreen {
    public final ProgramActivity activity;
    public final ViewGroup root;

    public ProgramScreen(ProgramActivity activity) {
        this.activity = activity;
        this.root = activity.findViewById(R.id._root);
        layout();
    }

    public void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<BlockView> blocks() {
        List<BlockView> blocks = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BlockView) blocks.add((BlockView) root.getChildAt(i));
        }
        return blocks;
    }

    public BlockView named(String name) {
        for (BlockView b : blocks()) if (name.equals(b.name)) return b;
        return null;
    }

    public static boolean touch(View.OnTouchListener target, View v, int action, int rawX, int rawY) {
        long t = SystemClock.uptimeMillis();
        return target.onTouch(v, MotionEvent.obtain(t, t, action, rawX, rawY, 0));
    }

    /** Presses a board icon; returns the block it made, or null. */
    public BlockView press(int iconId) {
        int before = blocks().size();
        touch(activity, activity.findViewById(iconId), MotionEvent.ACTION_DOWN, 400, 400);
        layout();
        List<BlockView> after = blocks();
        return after.size() > before ? after.get(after.size() - 1) : null;
    }

    /** Drags a block by its image: down, then each move to the given left/top, then up. */
    public void drag(BlockView block, int... lefts_and_tops) {
        View handle = block.getChildAt(0);
        int rawX = 1000, rawY = 300;
        touch(activity, handle, MotionEvent.ACTION_DOWN, rawX, rawY);
        for (int i = 0; i < lefts_and_tops.length; i += 2) {
            rawX += lefts_and_tops[i] - block.point_x;
            rawY += lefts_and_tops[i + 1] - block.point_y;
            touch(activity, handle, MotionEvent.ACTION_MOVE, rawX, rawY);
            layout();
        }
        touch(activity, handle, MotionEvent.ACTION_UP, rawX, rawY);
        layout();
    }

    /** Puts a block where a drop would leave it, in the Start column, step rows below Start. */
    public void dropUnderStart(BlockView block, int step) {
        BlockView start = named("Start");
        int w = dp(100), sw = dp(120), sh = dp(35), h = dp(30);
        block.setLayoutFromPoint(start.point_x + sw - w, start.point_y + sh - 13 + (h - 20) * step);
        layout();
    }

    public int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Builds a program in the Start column from (name, seconds) pairs made on the board. */
    public void program(Object... namesAndTimes) {
        for (int i = 0; i < namesAndTimes.length; i += 2) {
            BlockView b = press(icon((String) namesAndTimes[i]));
            b.setTextOrBgImg(String.valueOf(namesAndTimes[i + 1]), b.name);
            dropUnderStart(b, i / 2);
        }
    }

    public static int icon(String name) {
        switch (name) {
            case "take_off": return R.id.command_board_takeOff;
            case "land": return R.id.command_board_land_new;
            case "loop": return R.id.command_board_loop_for_times;
            case "close_loop": return R.id.command_board_loop_close;
            default:
                try {
                    return R.id.class.getField(name).getInt(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(name);
                }
        }
    }

    /** Touches Start, which checks and runs the program. */
    public void touchStart() {
        touch(activity, named("Start").getChildAt(0), MotionEvent.ACTION_DOWN, 600, 300);
        touch(activity, named("Start").getChildAt(0), MotionEvent.ACTION_UP, 600, 300);
    }
}
