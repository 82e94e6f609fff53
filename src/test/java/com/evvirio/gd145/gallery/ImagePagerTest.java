package com.evvirio.gd145.gallery;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ImagePagerTest {

    /** Where the photo is drawn in its view. */
    private static RectF shownAt(ImageView view) {
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** One or two fingers on the photo: the second finger's x, or -1 for one finger. */
    private static void touch(ImageView view, int action, float x, float x2) {
        long t = SystemClock.uptimeMillis();
        int n = x2 < 0 ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x : x2;
            at[i].y = view.getHeight() / 2f;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void pinch(ImageView view, float fromSpan, float toSpan) {
        float c = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, c - fromSpan / 2, -1);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - fromSpan / 2, c + fromSpan / 2);
        for (int i = 1; i <= 10; i++) {
            float span = fromSpan + (toSpan - fromSpan) * i / 10;
            touch(view, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - toSpan / 2, c + toSpan / 2);
        touch(view, MotionEvent.ACTION_UP, c - toSpan / 2, -1);
    }

    @Test
    public void pagerShowsTheTappedPhotoFittedZoomsAndClosesOnATap() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("photo", ".jpg");
            Files.write(f.toPath(), Media.jpeg(320, 240, Color.MAGENTA));
            photos.add(f.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, photos)
                .putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        HackyViewPager viewPager = pager.findViewById(R.id.hacky_view_pager);
        TextView indicator = pager.findViewById(R.id.indicator);
        assertEquals("2/2", indicator.getText().toString());

        // The tapped photo, once loaded, is fitted into its page and centred.
        ImageView page = null;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child.getLeft() == viewPager.getScrollX()) page = child.findViewById(R.id.title_img);
        }
        ImageView photo = page;
        DronePeer.until(() -> photo.getDrawable() != null && shownAt(photo).left > 0, 5000);
        RectF fitted = shownAt(photo);
        assertEquals(photo.getHeight(), fitted.height(), 1);
        assertEquals(photo.getWidth() / 2f, fitted.centerX(), 1);

        // A pinch zooms it, up to 3x at most.
        pinch(photo, 200, 400);
        float zoomed = shownAt(photo).width();
        assertTrue(zoomed + " after a pinch", zoomed > 1.5f * fitted.width() && zoomed < 2.5f * fitted.width());
        pinch(photo, 200, 800);
        assertEquals(3 * fitted.width(), shownAt(photo).width(), 1);

        // A single tap on the photo closes the pager.
        touch(photo, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, -1);
        touch(photo, MotionEvent.ACTION_UP, photo.getWidth() / 2f, -1);
        DronePeer.until(pager::isFinishing, 1000);
        assertTrue(pager.isFinishing());

        viewPager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
    }
}
