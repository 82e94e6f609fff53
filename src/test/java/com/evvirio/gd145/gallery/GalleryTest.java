/*
 * Exercises the gallery against real files written under the app's file directory: a photo, and a
 * recording whose thumbnail sits beside it. Their modification times are 200 s and 100 s in the
 * past. Each test opens the activity through open, which waits for the grid's adapter to fill and
 * then lays the grid out so its cells exist as children. shown, tap and chosen then read items,
 * click cells by position and unwrap the intent inside a chooser. The tests cover listing order
 * and the empty notice, what a tap opens, and selecting, sharing and deleting.
 */
package com.evvirio.gd145.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import alranix.ufo.sdk.UFOSDK;
import alranix.ufo.sdk.video.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GalleryTest {
    private File photo, mp4;
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity gallery;
    private GridView grid;

    /** Files as the app saves them, minutes apart: a photo, then a recording with its thumbnail. */
    @Before
    public void makeFiles() throws Exception {
        // The same AT96 name is given to the SDK and resolved to a path, so the files are written
        // under the directory the SDK is set to.
        UFOSDK.shareInstance().setFileDirectory("AT96");
        String root = FileUtils.resolvePath("AT96");
        new File(root + "/image").mkdirs();
        new File(root + "/video").mkdirs();
        byte[] jpeg = Media.jpeg(64, 48, Color.GRAY);
        long now = System.currentTimeMillis();
        // The photo is 100 s older than the recording, so newest first puts the mp4 at position 0
        // and the photo at 1. The jpg beside the mp4 shares its base name and is expected not to
        // appear as an item of its own.
        photo = write(root + "/image/20260101100200.jpg", jpeg, now - 200_000);
        mp4 = write(root + "/video/20260101100300.mp4", new byte[64], now - 100_000);
        write(root + "/video/20260101100300.jpg", jpeg, now - 100_000);
    }

    /**
     * Sets the modification time after writing, since writing stamps the file with the current
     * time.
     */
    private static File write(String path, byte[] data, long time) throws Exception {
        File f = new File(path);
        Files.write(f.toPath(), data);
        f.setLastModified(time);
        return f;
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        gallery = controller.get();
        grid = gallery.findViewById(R.id.gridview);
        // Polls for up to 3000 ms because the adapter fills after setup returns. Measuring and
        // laying out at exactly 640 by 320 px is what creates the cell views that getChildAt and
        // tap use.
        DronePeer.until(() -> grid.getAdapter().getCount() > 0, 3000);
        grid.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 640, 320);
    }

    private List<String> shown() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            paths.add(((GalleryInfo) grid.getAdapter().getItem(i)).getPath());
        }
        return paths;
    }

    /**
     * Passes the laid-out cell at that position, so the listener gets the view a real tap would
     * give it; the position doubles as the id.
     */
    private void tap(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Asserts that the next started activity is a chooser and returns the intent it wraps.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browseListsPhotosAndVideosNewestFirst() throws Exception {
        open();
        assertEquals(List.of(mp4.getPath(), photo.getPath()), shown());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.nothing_tv).getVisibility());
        // Recordings show their own thumbnail and the "video" label.
        View cell = grid.getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals("video", ((TextView) cell.findViewById(R.id.time_tv)).getText().toString());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.bottom_layout).getVisibility());

        // Deleting the files while the activity is open, then pausing and resuming, checks that
        // the list is read again on resume. A fresh activity afterwards must also show the notice.
        photo.delete();
        mp4.delete();
        // Back on the screen after the files went: an empty grid under the notice.
        controller.pause().resume();
        DronePeer.until(() -> grid.getAdapter().getCount() == 0, 3000);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothing_tv).getVisibility());
        View nothing = Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.nothing_tv);
        DronePeer.until(() -> nothing.getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, nothing.getVisibility());
    }

    @Test
    public void tappingAPhotoOpensThePagerAndAVideoTheChooser() throws Exception {
        open();
        tap(1);
        Intent pager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets only the photos, so the photo at grid position 1 is index 0 of a one-item
        // list.
        assertEquals(0, pager.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));
        assertEquals(List.of(photo.getPath()), pager.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));

        tap(0);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The video is handed over as a content URI under the package's authority with a read
        // grant, not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.evvirio.gd145", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void selectDeleteAndShare() throws Exception {
        open();
        // Cancel, Delete and Share show in selection mode only, which a long press enters.
        for (int id : new int[]{R.id.cancel_layout, R.id.trash_layout, R.id.export_layout}) {
            assertEquals(View.INVISIBLE, gallery.findViewById(id).getVisibility());
        }
        // Calls the long-click listener directly to enter selection mode on cell 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.trash_layout).getVisibility());
        tap(0);
        tap(1);
        // A second tap on the same cell clears its selection again, so only item 0 stays selected.
        tap(1);
        assertTrue(((GalleryInfo) grid.getAdapter().getItem(0)).isSelect());
        assertFalse(((GalleryInfo) grid.getAdapter().getItem(1)).isSelect());
        gallery.findViewById(R.id.cancel_layout).performClick();
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.trash_layout).getVisibility());
        assertFalse(((GalleryInfo) grid.getAdapter().getItem(0)).isSelect());

        // Share the photo: an image stream through the file provider.
        gallery.longClickVisible();
        // Here selection mode is entered through longClickVisible, and only the photo at position
        // 1 is picked before Export.
        tap(1);
        gallery.findViewById(R.id.export_layout).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evvirio.gd145", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(photo.getName()));
        // The type comes from the file name: anything but jpg, jpeg or png goes as video.
        gallery.shareMsg("share", "", mp4.getPath());
        assertEquals("video/*", chosen().getType());
        // A dot in a folder's name is not the suffix's.
        File dotted = new File(FileUtils.resolvePath("com.evvirio.gd145"), "1.jpg");
        dotted.getParentFile().mkdirs();
        write(dotted.getPath(), new byte[1], 0);
        gallery.shareMsg("share", "", dotted.getPath());
        assertEquals("image/*", chosen().getType());

        // Delete both: the recording goes with the .jpg beside it, and each file is scanned out.
        gallery.longClickVisible();
        tap(0);
        tap(1);
        // Both items are selected, so Delete removes the mp4, the jpg that shares its base name
        // and the photo, and leaves an empty grid under the notice.
        gallery.findViewById(R.id.trash_layout).performClick();
        assertFalse(mp4.exists());
        assertFalse(new File(mp4.getPath().replace(".mp4", ".jpg")).exists());
        assertFalse(photo.exists());
        assertEquals(List.of(), shown());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.nothing_tv).getVisibility());
        // Only the last two broadcasts are checked: the second to last carries the mp4's file URI,
        // and the last is a media-scan request.
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(mp4), scans.get(scans.size() - 2).getData());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
    }
}
