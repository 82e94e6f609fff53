/*
 * Connects UFOSDK to a DronePeer and calls one command method after another, checking the packet
 * the peer receives for each. The code is matched by awaitCommand, the op or value byte sits at
 * index 4, and data starts at index 5. Some calls are refused before anything is sent: a flip or
 * mirror before the video is open, and SSIDs outside the allowed form. The order matters, because
 * flip and mirror only pass once the video reply has come back.
 */
package alranix.ufo.sdk;

import com.evvirio.gd145.DronePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkCommandsTest {

    /**
     * Drops the 5 leading bytes and the checksum and end mark at the tail. For example, "Drone 42"
     * arrives as head[3] = 9, making the packet 15 bytes long, and this returns the 8 bytes
     * starting at index 5.
     */
    private static String data(byte[] p) {
        return new String(p, 5, p.length - 7, StandardCharsets.US_ASCII);
    }

    @Test
    public void commandsReachTheDrone() throws Exception {
        try (DronePeer drone = new DronePeer()) {
            UFOSDK sdk = UFOSDK.shareInstance();
            // Before connect there is no open video, so flip is refused.
            assertFalse(sdk.videoFlip());
            sdk.connect(RuntimeEnvironment.getApplication());
            drone.awaitCommand(0x0F17, 3000);

            // Flip and mirror need open video.
            assertFalse(sdk.videoMirror());
            sdk.openVideo(3);
            byte[] open = drone.awaitCommand(0x0F11, 2000);
            // Byte 5 carries the 3 that was passed to openVideo.
            assertEquals(3, open[5]);
            // A reply code is the command code with 0x8000 set; state 2 here is followed by
            // isVideoOpened turning true.
            drone.reply(0x8F11, 2, 0);
            DronePeer.until(sdk::isVideoOpened, 2000);
            // The drone's photo button before any video info: no picture, and the link goes on.
            drone.reply(0x8F51, 0, 0);
            assertFalse(sdk.snapshot());
            assertTrue(sdk.videoFlip());
            // Each accepted toggle sends its own code with 1 at byte 4.
            assertEquals(1, drone.awaitCommand(0x0F22, 2000)[4]);
            assertTrue(sdk.videoMirror());
            assertEquals(1, drone.awaitCommand(0x0F23, 2000)[4]);

            // SSID: 1 to 32 printable characters.
            assertFalse(sdk.setWIFISSID(""));
            // 33 characters is one over the limit, and a tab is not printable.
            assertFalse(sdk.setWIFISSID("123456789012345678901234567890123"));
            assertFalse(sdk.setWIFISSID("tab\there"));
            assertTrue(sdk.setWIFISSID("Drone 42"));
            assertEquals("Drone 42", data(drone.awaitCommand(0x0F30, 2000)));

            assertTrue(sdk.tfOpenRecord());
            // Opening and closing the card recording share code 0x0F14; byte 4 is 0 to open and 1
            // to close.
            assertEquals(0, drone.awaitCommand(0x0F14, 2000)[4]);
            assertTrue(sdk.tfCloseRecord());
            assertEquals(1, drone.awaitCommand(0x0F14, 2000)[4]);
            assertTrue(sdk.tfSnapshot());
            drone.awaitCommand(0x0F15, 2000);
            assertTrue(sdk.tfFileOpen("/DCIM/a.avi"));
            assertEquals("/DCIM/a.avi", data(drone.awaitCommand(0x0F46, 2000)));
            // Closing reuses the file code 0x0F46, with 1 at byte 4 in place of a path.
            sdk.tfFileClose();
            assertEquals(1, drone.awaitCommand(0x0F46, 2000)[4]);

            // otherCmdSend: without data the mode is the value, with data it is the op byte.
            assertTrue(sdk.otherCmdSend(0x0F60, 7, null));
            assertEquals(7, drone.awaitCommand(0x0F60, 2000)[4]);
            assertTrue(sdk.otherCmdSend(0x0F61, 2, new byte[]{9, 8}));
            byte[] other = drone.awaitCommand(0x0F61, 2000);
            assertEquals(2, other[4]);
            // The data bytes follow the op byte at indices 5 and 6.
            assertArrayEquals(new byte[]{9, 8}, new byte[]{other[5], other[6]});

            assertTrue(sdk.disconnect());
            // Disconnect is 0x0F10 with op 1; the peer answers a login only for op 0.
            assertEquals(1, drone.awaitCommand(0x0F10, 2000)[4]);
        }
    }
}
