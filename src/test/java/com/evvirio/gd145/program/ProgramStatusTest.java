/*
 * Checks that the program screen shows what a DronePeer and Robolectric's shadowed Wi-Fi manager
 * feed it: the video width decoded from streamed JPEG frames, a Wi-Fi icon for a 75% signal and a
 * battery icon for a battery reply. It then drops the peer's client and waits for a fresh 0x0F10
 * command.
 */
package com.evvirio.gd145.program;

import android.widget.ImageView;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.FlightScreenTestBase;
import com.evvirio.gd145.Media;
import com.evvirio.gd145.ProgramActivity;
import com.evvirio.gd145.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

import java.awt.Color;

import alranix.ufo.sdk.view.GLBaseView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ProgramStatusTest extends FlightScreenTestBase<ProgramActivity> {

    @Test
    public void videoBatteryWifiAndReconnectWorkOnTheProgramScreen() throws Exception {
        // Set before the activity is built; a 75% signal is expected to map to rd_wifi_status_3.
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        drone = new DronePeer();
        controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        ProgramActivity activity = controller.get();
        // Frames are streamed only after the activity has sent 0x0F11, which must come within 3 s.
        drone.awaitCommand(0x0F11, 3000);
        GLBaseView view = activity.findViewById(R.id.surfaceview1);
        // streamUntil keeps sending 320×240 black frames until the view's mVideoWidth reads 320 or
        // 3 s pass; the assertion after it tells a timeout apart from success.
        streamUntil(Media.jpeg(320, 240, Color.BLACK), () -> field(view, "mVideoWidth") == 320, 3000);
        assertEquals(320, field(view, "mVideoWidth"));
        ImageView wifi = activity.findViewById(R.id.iv_wifi);
        DronePeer.until(() -> shown(wifi) == R.drawable.rd_wifi_status_3, 2000);
        assertEquals(R.drawable.rd_wifi_status_3, shown(wifi));
        ImageView battery = activity.findViewById(R.id.iv_battery);
        // The command code is masked to 16 bits for the reply, with state 2, which the screen
        // should show as rd_battery_2.
        drone.reply(ProgramActivity.C_BATTERY & 0xFFFF, 2, 0);
        DronePeer.until(() -> shown(battery) == R.drawable.rd_battery_2, 1000);
        assertEquals(R.drawable.rd_battery_2, shown(battery));

        // After the client is dropped, a new 0x0F10 command must arrive within 5 s.
        drone.dropClient();
        drone.awaitCommand(0x0F10, 5000);
    }
}
