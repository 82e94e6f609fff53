/*
 * Draws five rows, each a fifth of the view's height: the selected item sits in the middle in
 * larger white text, with two neighbours above and below in grey, and indices wrap through the
 * list. Touch moves add to offset, which shifts the rows; each full row height of it steps the
 * selection by one item. On release, a leftover of more than half a row steps once more, offset
 * returns to 0 and the listener gets the selection. An empty list draws nothing and takes no
 * touches.
 */
package com.evvirio.gd145.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the selected text sits in the middle with its neighbours above and below. A drag
 * turns the wheel, which wraps around at both ends; on release it settles on the nearest item and
 * tells the listener.
 */
public class PickerView extends View {

    public interface PickerViewSelectListener {
        void onSelect(String text, int index);
    }

    private final List<String> data = new ArrayList<String>();
    private int selected;
    private float offset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PickerViewSelectListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selected = 0;
        invalidate();
    }

    public void setSelectedStr(String text) {
        int index = data.indexOf(text);
        // Text not in the list leaves the selection as it was; with duplicates, the first match
        // wins.
        if (index >= 0) {
            selected = index;
            invalidate();
        }
    }

    public void setSelectListener(PickerViewSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() / 5f;
    }

    /** Moves the selection by steps items, wrapping around the list. */
    void move(int steps) {
        int n = data.size();
        // Java's % keeps the sign of the left operand, hence the added n: with 5 items, selected 0
        // and steps -1 give (-1 + 5) % 5 = 4. The list must not be empty.
        selected = ((selected + steps) % n + n) % n;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Dragging down by one row brings the item above into the middle.
                while (h > 0 && Math.abs(offset) >= h) {
                    move(offset > 0 ? -1 : 1);
                    // A view 500 high makes rows of 100: dragging down 250 steps back twice and
                    // leaves an offset of 50.
                    offset += offset > 0 ? -h : h;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An offset of 60 steps once more; an offset of 40 does not.
                if (itemHeight() > 0 && Math.abs(offset) > itemHeight() / 2) {
                    move(offset > 0 ? -1 : 1);
                }
                offset = 0;
                invalidate();
                if (listener != null) {
                    // Called on every release, even when the selection did not change.
                    listener.onSelect(data.get(selected), selected);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f + offset;
        for (int i = -2; i <= 2; i++) {
            int n = data.size();
            String text = data.get(((selected + i) % n + n) % n);
            boolean middle = i == 0;
            paint.setColor(middle ? Color.WHITE : Color.GRAY);
            paint.setTextSize(h * (middle ? 0.5f : 0.35f));
            // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // the row.
            canvas.drawText(text, cx, cy + i * h - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
