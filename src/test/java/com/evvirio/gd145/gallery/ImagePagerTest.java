package com.evvirio.gd145.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ImagePagerTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static float scale(ImageView view) {
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void pagerShowsWhereItIsZoomsAndClosesOnATap() throws Exception {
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
        viewPager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());

        // A single tap on the page's photo closes the pager.
        ImageView page = viewPager.getChildAt(0).findViewById(R.id.title_img);
        page.setImageDrawable(new BitmapDrawable(pager.getResources(), Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        page.layout(0, 0, 640, 320);
        touch(page, MotionEvent.ACTION_DOWN, 320, 160);
        touch(page, MotionEvent.ACTION_UP, 320, 160);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pager.isFinishing());

        // Zoom: the photo is fitted into the view, and a pinch scales it up to 3x at most.
        ImageView photo = new ImageView(pager);
        photo.setImageDrawable(new BitmapDrawable(pager.getResources(), Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        photo.layout(0, 0, 640, 320);
        PhotoViewAttacher attacher = new PhotoViewAttacher(photo);
        float fitted = scale(photo);
        assertEquals(320f / 240f, fitted, 0.01f);
        attacher.onScale(2f, 320, 160);
        assertEquals(2 * fitted, scale(photo), 0.01f);
        attacher.onScale(5f, 320, 160);
        assertEquals(3 * fitted, scale(photo), 0.01f);
    }
}
