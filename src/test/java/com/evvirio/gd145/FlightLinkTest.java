package com.evvirio.gd145;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import alranix.ufo.sdk.UFOSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FlightLinkTest extends FlightScreenTestBase<MainActivity2> {


    @Test
    public void flightScreenLogsInKeepsTheLinkAliveAndReconnects() throws Exception {
        drone = new DronePeer();
        // A login reply that is not 10 bytes long leaves the app unconnected.
        drone.loginReplyLength = 11;
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        byte[] login = drone.awaitCommand(0x0F10, 3000);
        assertEquals(0, login[4]);
        DronePeer.idle(500);
        assertFalse(UFOSDK.shareInstance().isConnected());

        drone.reply(0x8F10, 4, 0);
        drone.awaitCommand(0x0F17, 2000);
        assertTrue(UFOSDK.shareInstance().isConnected());
        // One keep-alive a second, once the one sent on connecting is past.
        drone.awaitCommand(0x0F17, 1500);
        drone.commands.clear();
        DronePeer.idle(4000);
        long keepAlives = drone.commands.stream().filter(p -> DronePeer.code(p) == 0x0F17).count();
        assertTrue(keepAlives + " keep-alives in 4 s", keepAlives >= 3 && keepAlives <= 5);

        // The drone goes away and comes back: the app logs in again.
        drone.loginReplyLength = 10;
        drone.dropClient();
        drone.awaitCommand(0x0F10, 5000);
        drone.awaitCommand(0x0F17, 2000);
        assertEquals(2, drone.connections);
        assertTrue(UFOSDK.shareInstance().isConnected());
    }
}
