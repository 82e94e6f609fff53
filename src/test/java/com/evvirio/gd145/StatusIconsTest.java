/*
 * Drives the flight screen against a DronePeer and checks that the battery and wifi icons follow
 * what it reports. The wifi icon is read once the app has sent command 0x0F17, and the battery
 * icon after each battery reply. The test assigns the base class's drone and controller fields
 * itself before building the screen.
 */
package com.evvirio.gd145;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StatusIconsTest extends FlightScreenTestBase<MainActivity2> {

    @Test
    public void batteryAndWifiIconsFollowTheDrone() throws Exception {
        // The host's signal level: full.
        ShadowWifiManager.setSignalLevelInPercent(1f);

        drone = new DronePeer();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 activity = controller.get();
        ImageView battery = activity.findViewById(R.id.iv_battery);
        ImageView wifiIcon = activity.findViewById(R.id.iv_wifi);
        // Waits up to 3000 ms for command 0x0F17 from the app. The icon checks after it poll for
        // up to 1000 ms, because the update lands asynchronously.
        drone.awaitCommand(0x0F17, 3000);
        DronePeer.until(() -> shown(wifiIcon) == R.drawable.rd_wifi_status_4, 1000);
        assertEquals(R.drawable.rd_wifi_status_4, shown(wifiIcon));

        // Index 0 is a placeholder, so a battery level of 1 to 3 picks its icon directly; level 2,
        // for instance, expects rd_battery_2.
        int[] icons = {0, R.drawable.rd_battery_1, R.drawable.rd_battery_2, R.drawable.rd_battery_3};
        for (int level : new int[]{1, 2, 3}) {
            // Masking with 0xFFFF keeps only the low 16 bits of the command constant.
            drone.reply(MainActivity2.C_BATTERY & 0xFFFF, level, 0);
            int icon = icons[level];
            DronePeer.until(() -> shown(battery) == icon, 1000);
            assertEquals(icons[level], shown(battery));
        }

        // A weaker signal shows at the next keep-alive.
        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        // Clearing the log makes the wait below look for a fresh 0x0F17 sent after the level
        // changed, not one already recorded.
        drone.commands.clear();
        drone.awaitCommand(0x0F17, 1500);
        DronePeer.until(() -> shown(wifiIcon) == R.drawable.rd_wifi_status_1, 1000);
        assertEquals(R.drawable.rd_wifi_status_1, shown(wifiIcon));
    }
}
