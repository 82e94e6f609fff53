package alranix.ufo.sdk;

import com.evvirio.gd145.DronePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

import alranix.ufo.sdk.codec.AdpcmCodec;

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
            DronePeer.idle(200);
            assertTrue(sdk.isAudioOpened());

            byte[] adpcm = new byte[256];
            for (int i = 0; i < adpcm.length; i++) adpcm[i] = (byte) (i * 37);
            drone.sendPacket(0x00, adpcm);
            DronePeer.idle(300);
            byte[] pcm = new byte[1024];
            AdpcmCodec.decode(adpcm, adpcm.length, pcm);
            synchronized (played) {
                assertArrayEquals(pcm, played.toByteArray());
            }

            sdk.closeAudio();
            assertEquals(1, drone.awaitCommand(0x0F12, 2000)[4]);
            assertFalse(sdk.isAudioOpened());
            drone.sendPacket(0x00, adpcm);
            DronePeer.idle(300);
            assertEquals(1024, played.size());
        }
    }
}
