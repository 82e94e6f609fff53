/*
 * Runs the SDK's audio path against a DronePeer. Opening audio must send command 0x0F12 with 0 in
 * byte [4], and an ADPCM packet of type 0 must come out decoded on an AudioTrack, whose data
 * Robolectric's shadow collects. Closing must send 0x0F12 with 1 and stop playback, a dropped link
 * must close audio, and after a reconnect audio opens again.
 */
package alranix.ufo.sdk;

import com.evvirio.gd145.DronePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void droneAudioIsDecodedAndPlayedUntilClosed() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // The listener and the test may run on different threads, so both sides lock played.
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        try (DronePeer drone = new DronePeer()) {
            UFOSDK sdk = UFOSDK.shareInstance();
            sdk.connect(RuntimeEnvironment.getApplication());
            drone.awaitCommand(0x0F17, 3000);
            assertTrue(sdk.openAudio());
            assertEquals(0, drone.awaitCommand(0x0F12, 2000)[4]);
            DronePeer.until(sdk::isAudioOpened, 2000);
            assertTrue(sdk.isAudioOpened());

            // Two 4-bit samples a byte, low nibble first, each a 16-bit little-endian sample.
            byte[] adpcm = {0x07, 0x0F};
            drone.sendPacket(0x00, adpcm);
            DronePeer.until(() -> played.size() >= 8, 3000);
            synchronized (played) {
                // Traced through AdpcmCodec: nibble 7 at step 7 gives 0+7+3+1 = 11, index 8 (step
                // 16); nibble 0 adds 2 to reach 13, index 7 (step 14); nibble F subtracts 1+14+7+3
                // = 25 to reach -12 (F4 FF), index 15 (step 31); nibble 0 adds 3 to reach -9 (F7
                // FF).
                assertArrayEquals(new byte[]{11, 0, 13, 0, (byte) 0xF4, (byte) 0xFF, (byte) 0xF7, (byte) 0xFF}, played.toByteArray());
            }

            sdk.closeAudio();
            assertEquals(1, drone.awaitCommand(0x0F12, 2000)[4]);
            assertFalse(sdk.isAudioOpened());
            drone.sendPacket(0x00, adpcm);
            DronePeer.idle(300);
            // The packet sent after closing adds nothing.
            assertEquals(8, played.size());

            // The link drops while audio plays: after a reconnect it opens again.
            assertTrue(sdk.openAudio());
            DronePeer.until(sdk::isAudioOpened, 2000);
            drone.dropClient();
            DronePeer.until(() -> !sdk.isConnected(), 3000);
            assertFalse(sdk.isAudioOpened());
            sdk.connect(RuntimeEnvironment.getApplication());
            drone.awaitCommand(0x0F17, 3000);
            assertTrue(sdk.openAudio());
        }
    }
}
