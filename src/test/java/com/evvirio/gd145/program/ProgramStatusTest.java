package com.evvirio.gd145.program;

import android.widget.ImageView;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

import java.awt.Color;
import java.lang.reflect.Field;

import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramStatusTest {

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void videoBatteryWifiAndReconnectWorkOnTheProgramScreen() throws Exception {
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        try (DronePeer drone = new DronePeer()) {
            ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class).setup();
            ProgramActivity activity = controller.get();
            drone.awaitCommand(0x0F11, 3000);
            GLBaseView view = activity.findViewById(R.id.surfaceview1);
            Field width = GLBaseView.class.getDeclaredField("mVideoWidth");
            width.setAccessible(true);
            long end = System.currentTimeMillis() + 3000;
            while (width.getInt(view) != 320 && System.currentTimeMillis() < end) {
                drone.sendVideo(0x65, 1, Media.jpeg(320, 240, Color.BLACK));
                DronePeer.idle(60);
            }
            assertEquals(320, width.getInt(view));
            assertEquals(R.drawable.rd_wifi_status_3, shown(activity.findViewById(R.id.iv_wifi)));
            drone.reply(ProgramActivity.C_BATTERY & 0xFFFF, 2, 0);
            DronePeer.until(() -> shown(activity.findViewById(R.id.iv_battery)) == R.drawable.rd_battery_2, 1000);
            assertEquals(R.drawable.rd_battery_2, shown(activity.findViewById(R.id.iv_battery)));

            drone.dropClient();
            drone.awaitCommand(0x0F10, 5000);
            controller.pause().stop().destroy();
        }
    }
}
