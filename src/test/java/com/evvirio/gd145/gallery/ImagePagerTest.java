/*
 * Opens the image pager on two temporary 320 by 240 photos. It checks the page indicator, how the
 * chosen photo is fitted, pinch zoom and its cap, and that a single tap closes the pager. shownAt
 * finds where a photo is drawn by mapping the drawable's bounds through the view's image matrix.
 * touch and pinch build motion events by hand and dispatch them straight to the photo view.
 */
package com.evvirio.gd145.gallery;

import android.content.Intent;
import android.graphics.RectF;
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
        // Starting from the drawable's intrinsic size means the mapped width divided by the fitted
        // width gives the zoom factor.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static void touch(ImageView view, int action) {
        // Sends one event at the view's centre with the given action; a down followed by an up
        // reads as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** Two fingers on the photo, spread apart from one span to the next about its middle. */
    private static void pinch(ImageView view, float... spans) {
        // The two pointers are told apart by their ids, 0 and 1. Both sit at y 0, and x is placed
        // symmetrically about the view's middle so that the span is spans[i].
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = (view.getWidth() - spans[i]) / 2;
            at[1].x = (view.getWidth() + spans[i]) / 2;
            // The first span is a second-finger down, the last a second-finger up, and those
            // between are moves. Down and up carry pointer index 1 in the action; moves carry
            // none. With spans from 200 to 400 the fingers end twice as far apart, which the test
            // expects as roughly a 2x zoom.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN : i == spans.length - 1 ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (action == MotionEvent.ACTION_MOVE ? 0 : 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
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
            // The page on screen is the child whose left edge equals the pager's scroll position;
            // the other children are neighbouring pages kept off screen.
            if (child.getLeft() == viewPager.getScrollX()) page = child.findViewById(R.id.title_img);
        }
        ImageView photo = page;
        // Waits up to 5000 ms for the drawable and for the fit to take effect. The fitted photo
        // must fill the view's height and be centred across its width, each within 1 px.
        DronePeer.until(() -> photo.getDrawable() != null && shownAt(photo).left > 0, 5000);
        RectF fitted = shownAt(photo);
        assertEquals(photo.getHeight(), fitted.height(), 1);
        assertEquals(photo.getWidth() / 2f, fitted.centerX(), 1);

        // A pinch zooms it, up to 3x at most.
        pinch(photo, 200, 240, 280, 320, 360, 400, 400);
        float zoomed = shownAt(photo).width();
        assertTrue(zoomed + " after a pinch", zoomed > 1.5f * fitted.width() && zoomed < 2.5f * fitted.width());
        // This pinch widens the span fourfold, from 200 to 800, on top of the first zoom, yet the
        // width must stop at 3 times the fitted width.
        pinch(photo, 200, 300, 400, 500, 600, 700, 800, 800);
        assertEquals(3 * fitted.width(), shownAt(photo).width(), 1);

        // A single tap on the photo closes the pager.
        touch(photo, MotionEvent.ACTION_DOWN);
        touch(photo, MotionEvent.ACTION_UP);
        DronePeer.until(pager::isFinishing, 1000);
        assertTrue(pager.isFinishing());

        // Paging back to the first photo changes the indicator to 1/2.
        viewPager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
    }
}
