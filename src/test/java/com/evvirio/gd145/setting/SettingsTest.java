/*
 * Runs the settings screens under Robolectric with native graphics. It clicks rows and checks
 * which activity each asks to start. It drives the help screen's PDFs, delayed about box, website
 * link and tap-counted test mode, and steps the camera bars and white-balance rows. It opens the
 * Wi-Fi channel list, drags the self-timer height picker, checking the saved preference each time,
 * and selects preview options. Native graphics let contrast() read real drawn pixels. The helpers
 * pop started intents from the application's shadow and advance the paused main looper by set
 * amounts, so delayed work can be placed in time.
 */
package com.evvirio.gd145.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvirio.TachApplication;
import com.evvirio.gd145.MainActivity2;
import com.evvirio.gd145.R;
import com.evvirio.gd145.fragments.NotificationYesFragment;
import com.evvirio.gd145.setting.camerasetting.BrightnessActivity;
import com.evvirio.gd145.setting.camerasetting.CameraActivity;
import com.evvirio.gd145.setting.camerasetting.ContrastActivity;
import com.evvirio.gd145.setting.camerasetting.ExposureActivity;
import com.evvirio.gd145.setting.camerasetting.WhiteBalanceActivity;
import com.evvirio.gd145.utils.LogToFile;
import com.evvirio.gd145.views.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.evvirio.gd145.FlightScreenTestBase.shown;
import static com.evvirio.gd145.FlightScreenTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * getNextStartedActivity removes and returns the oldest intent not yet read, so each call must
     * follow exactly one click that starts an activity. When nothing was started it returns null,
     * and the callers' getComponent() then throws NullPointerException.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span.
     * Pairs of calls, such as 900 then 200 ms, bracket when a posted task runs.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The spread of brightness (blue channel) where the text is drawn in its window: near 0 when it can't be seen. */
    private static int contrast(TextView text) {
        // The whole root view is drawn, not just the text, so the background behind the text
        // counts in the spread.
        View window = text.getRootView();
        // The root must already have a nonzero size; Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        // Gives the text's top-left corner in the root view's coordinates, which are the bitmap's
        // pixel coordinates.
        text.getLocationInWindow(at);
        // Starting at min 255 and max 0 lets the first pixel set both. A text of zero width or
        // height leaves them as they are, and the method returns -255.
        int min = 255, max = 0;
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
                // The low byte of an ARGB int is blue.
                int light = shot.getPixel(x, y) & 0xFF;
                min = Math.min(min, light);
                max = Math.max(max, light);
            }
        }
        // For example, background pixels at blue 30 and glyph pixels at 250 give 220, which passes
        // the > 128 check in the help test.
        return max - min;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheThumbSwitchFlips() {
        // Only the intent from the flight screen's row is checked; the settings activity is built
        // separately below.
        MainActivity2 flight = open(MainActivity2.class, null);
        flight.findViewById(R.id.setting_layout).performClick();
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

        SettingActivity settings = open(SettingActivity.class, null);
        ImageView thumb = settings.findViewById(R.id.iv_setting_thumb);
        assertEquals(R.drawable.switch_off, shown(thumb));
        // One click sets TachApplication's isThumbOpened and swaps the icon to switch_on.
        thumb.performClick();
        assertTrue(TachApplication.getInstance().isThumbOpened);
        assertEquals(R.drawable.switch_on, shown(thumb));

        // rows and screens are parallel arrays, so entry i of one pairs with entry i of the other.
        // Each click must start exactly one activity for started() to pair correctly.
        int[] rows = {R.id.camera_layout, R.id.wifi_layout, R.id.selftimer_setting_layout, R.id.help_layout};
        Class<?>[] screens = {CameraActivity.class, WifiActivity.class, SelftimerSettingActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        CameraActivity camera = open(CameraActivity.class, null);
        int[] cameraRows = {R.id.white_balance_layout, R.id.exposure_layout, R.id.contrast_layout, R.id.brightness_layout};
        Class<?>[] cameraScreens = {WhiteBalanceActivity.class, ExposureActivity.class, ContrastActivity.class, BrightnessActivity.class};
        for (int i = 0; i < cameraRows.length; i++) {
            camera.findViewById(cameraRows[i]).performClick();
            assertEquals(cameraScreens[i].getName(), started().getComponent().getClassName());
        }
        // The back row finishes the camera screen instead of starting another.
        camera.findViewById(R.id.back_layout).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void helpOpensThePdfsAboutAndTestMode() {
        HelpActivity help = open(HelpActivity.class, null);
        help.findViewById(R.id.quick_use_layout).performClick();
        Intent guide = started();
        // Only the manual's intent is checked for a title; the guide's is checked just for its
        // file name.
        assertEquals("guide.pdf", guide.getStringExtra(PdfActivity.PDF_FILE_NAME));
        help.findViewById(R.id.product_manual_layout).performClick();
        Intent manual = started();
        assertEquals("introduction.pdf", manual.getStringExtra(PdfActivity.PDF_FILE_NAME));
        assertEquals(help.getString(R.string.product_manual), manual.getStringExtra(PdfActivity.TITLE_NAME));
        // Each started intent is fed back into PdfActivity, which should show the intent's title
        // extra and stay open.
        for (Intent intent : new Intent[]{guide, manual}) {
            PdfActivity pdf = open(PdfActivity.class, intent);
            assertEquals(intent.getStringExtra(PdfActivity.TITLE_NAME), ((TextView) pdf.findViewById(R.id.titleView)).getText().toString());
            assertFalse(pdf.isFinishing());
        }
        // An intent naming a file that cannot be opened should make PdfActivity toast
        // pdf_open_failed and finish.
        PdfActivity missing = open(PdfActivity.class, new Intent().putExtra(PdfActivity.PDF_FILE_NAME, "none.pdf"));
        assertEquals(help.getString(R.string.pdf_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // One tap: the about box a second later, with the name and version.
        View about = help.findViewById(R.id.about_me_layout);
        about.performClick();
        // At 900 ms after the tap there is no box, but at 1100 ms there is, so the box is posted
        // with a delay in between.
        idle(900);
        assertNull(help.getSupportFragmentManager().findFragmentByTag("fix_type"));
        idle(200);
        assertTrue(help.getSupportFragmentManager().findFragmentByTag("fix_type") instanceof NotificationYesFragment);
        View box = help.getSupportFragmentManager().findFragmentByTag("fix_type").getView();
        // The fragment's root is taken to be a ViewGroup whose first child holds the text.
        TextView textView = (TextView) ((android.view.ViewGroup) box).getChildAt(0);
        String text = textView.getText().toString();
        assertTrue(text, text.contains("GD145") && text.contains("V1.0"));
        assertTrue("the text stands out from its box", contrast(textView) > 128);

        // The Website row opens the address in a browser.
        help.findViewById(R.id.html_layout).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website row starts an ACTION_VIEW intent whose data is the http_com string.
        assertEquals(help.getString(R.string.http_com), web.getDataString());

        // Five quick taps: test mode on, with its log file; five more: off.
        for (int i = 0; i < 5; i++) {
            // Five taps 300 ms apart span 1.2 s from the first to the fifth. The single tap above
            // lies more than a second earlier.
            about.performClick();
            idle(300);
        }
        assertEquals(help.getString(R.string.test_start), ShadowToast.getTextOfLatestToast());
        assertTrue(LogToFile.getInstance().isRunning());
        // The log folder is looked for on external storage when it is mounted, otherwise under the
        // app's files directory. list() returns null when the folder is missing, so that case
        // fails with NullPointerException, and an empty folder fails with an index error.
        File logs = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : help.getFilesDir(), "com.evvirio.gd145");
        assertTrue(logs.list()[0].startsWith("mr100-"));
        // Four taps 1.1 s apart take 3.3 s in all, and with a gap over a second the count is
        // expected never to reach five.
        for (int i = 0; i < 4; i++) {
            about.performClick();
            idle(1100);
        }
        // Taps a second apart never reach five.
        assertTrue(LogToFile.getInstance().isRunning());
        // Another five quick taps switch test mode off, with the test_close toast.
        for (int i = 0; i < 5; i++) {
            about.performClick();
            idle(300);
        }
        assertEquals(help.getString(R.string.test_close), ShadowToast.getTextOfLatestToast());
        assertFalse(LogToFile.getInstance().isRunning());

        // A tap, then the screen is left within the second: no about box over its saved state.
        ActivityController<HelpActivity> left = Robolectric.buildActivity(HelpActivity.class).setup();
        // A fresh help screen is tapped once and then paused, saved and stopped before its
        // one-second delay is up.
        left.get().findViewById(R.id.about_me_layout).performClick();
        left.pause().saveInstanceState(new Bundle()).stop();
        // After 1.1 s the delayed box must not have been added to the stopped screen.
        idle(1100);
        assertNull(left.get().getSupportFragmentManager().findFragmentByTag("fix_type"));
    }

    @Test
    public void cameraSettingsStepWithinZeroToEightAndWhiteBalanceSelectsOne() {
        // The same steps run on all three screens: one subtract reads 0, ten adds stop at 8, and
        // one subtract then reads 7. This shows the bar is held within 0 to 8 at both ends.
        for (Class<? extends Activity> type : java.util.List.of(BrightnessActivity.class, ContrastActivity.class, ExposureActivity.class)) {
            Activity screen = open(type, null);
            SeekBar bar = screen.findViewById(R.id.seekBar);
            screen.findViewById(R.id.subtract_layout).performClick();
            assertEquals(0, bar.getProgress());
            for (int i = 0; i < 10; i++) screen.findViewById(R.id.add_layout).performClick();
            assertEquals(8, bar.getProgress());
            screen.findViewById(R.id.subtract_layout).performClick();
            assertEquals(7, bar.getProgress());
        }
        // Each of the six rows, touched where it is drawn, selects its option alone.
        WhiteBalanceActivity wb = open(WhiteBalanceActivity.class, null);
        // rows and images are parallel arrays: row i should select image i.
        int[] rows = {R.id.awb_layout, R.id.sunshine_layout, R.id.cloudy_layout, R.id.light_layout, R.id.candle_layout, R.id.night_layout};
        int[] images = {R.id.awb_img, R.id.sunshine_img, R.id.cloudy_img, R.id.light_img, R.id.candle_img, R.id.night_img};
        // Rows are tapped from last to first, so the first row (awb) is checked after others were
        // chosen, not only as a starting state.
        for (int row = rows.length - 1; row >= 0; row--) {
            tap(wb.findViewById(rows[row]));
            for (int i = 0; i < images.length; i++) {
                // For each tap, exactly one image, the tapped row's, reads as selected.
                assertEquals(i == row, wb.findViewById(images[i]).isSelected());
            }
        }
        wb.findViewById(R.id.back_layout).performClick();
        assertTrue(wb.isFinishing());
    }

    @Test
    public void wifiChannelRowShowsAndHidesTheChannels() {
        WifiActivity wifi = open(WifiActivity.class, null);
        ListView channels = wifi.findViewById(R.id.wifi_list3);
        View row = wifi.findViewById(R.id.change_wifi_channel_layout);
        // The first click shows the list with three channel rows.
        row.performClick();
        assertEquals(View.VISIBLE, channels.getVisibility());
        assertEquals(3, channels.getAdapter().getCount());
        channels.measure(0, 0);
        channels.layout(0, 0, 640, 300);
        // getView with a null convertView builds a fresh row for position 1, the second channel,
        // which should read change_wifi_channel_2.
        assertEquals(wifi.getString(R.string.change_wifi_channel_2),
                ((TextView) channels.getAdapter().getView(1, null, channels)).getText().toString());
        // The second click hides the list as INVISIBLE rather than GONE.
        row.performClick();
        assertEquals(View.INVISIBLE, channels.getVisibility());
    }

    @Test
    public void selfTimerPickersRestoreAndSaveTheChoice() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the picker reads height_2_5 when the screen opens.
        app.getSharedPreferences("automode", Context.MODE_PRIVATE).edit()
                .putString("pv_height", app.getString(R.string.height_2_5)).commit();
        SelftimerSettingActivity timer = open(SelftimerSettingActivity.class, null);
        PickerView height = timer.findViewById(R.id.pv_height);
        // The picker is given a 100×200 box by hand, so y = 100 is its middle row.
        height.layout(0, 0, 100, 200);
        // Dragging up by a row (40 px) moves to the next value, which is saved; past the last
        // value it wraps to the first, and less than half a row springs back.
        int[] drags = {40, 40, 40, 15};
        // Traced: 2.5 goes to 2.75, then 3, then wraps to 2. The last drag of 15 px is under half
        // of a 40 px row, so it springs back and 2 stays saved.
        int[] values = {R.string.height_2_75, R.string.height_3, R.string.height_2, R.string.height_2};
        for (int i = 0; i < drags.length; i++) {
            long t = 0;
            // Each gesture is sent through dispatchTouchEvent, so the picker's own touch handling
            // runs. All times are 0.
            height.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
            height.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100 - drags[i], 0));
            height.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100 - drags[i], 0));
            // The preference is read after every gesture, so each drag must save on release.
            assertEquals(app.getString(values[i]),
                    app.getSharedPreferences("automode", Context.MODE_PRIVATE).getString("pv_height", null));
        }
    }

    @Test
    public void previewScreensSelectOneOfTwo() {
        PreviewBitRateActivity bitRate = open(PreviewBitRateActivity.class, null);
        bitRate.findViewById(R.id.standard_definition_layout).performClick();
        // The selection is read only after the looper has moved on 60 ms here and 600 ms on the
        // resolution screen, so work the click posts within that time has run.
        idle(60);
        assertTrue(bitRate.findViewById(R.id.standard_definition_image).isSelected());
        assertFalse(bitRate.findViewById(R.id.high_definition_image).isSelected());
        PreviewResolutionActivity resolution = open(PreviewResolutionActivity.class, null);
        resolution.findViewById(R.id.r720p_layout).performClick();
        idle(600);
        assertTrue(resolution.findViewById(R.id.r720p_image).isSelected());
        assertFalse(resolution.findViewById(R.id.rvga_image).isSelected());
    }
}
