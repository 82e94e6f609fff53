/*
 * Runs UFOSDK against a loopback DronePeer with scaling switched on, feeds it 640 x 480 MJPEG
 * frames, takes one photo and a short recording, and checks that both saved files come out 1280 x
 * 720. The photo's size is read with ImageIO and the recording's from the AVI main header. Both
 * helpers return 0 while a file is absent or unreadable, so DronePeer.until can keep polling them
 * until the rewrite has finished.
 */
package alranix.ufo.sdk;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.FlightScreenTestBase;
import com.evvirio.gd145.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import alranix.ufo.sdk.view.GLRGBView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleTest {

    @Test
    public void scaledPhotoAndRecordingAreRewrittenAt720p() throws Exception {
        try (DronePeer drone = new DronePeer()) {
            UFOSDK sdk = UFOSDK.shareInstance();
            sdk.setFileDirectory("AT96");
            // Scaling is set before connect, so every file saved in this run goes through it.
            sdk.setScale(true, false);
            sdk.connect(RuntimeEnvironment.getApplication());
            // Connecting makes the peer receive command 0x0F17; video is opened only after it
            // arrives.
            drone.awaitCommand(0x0F17, 3000);
            GLRGBView view = new GLRGBView(RuntimeEnvironment.getApplication(), null);
            sdk.openVideo(3, view);
            drone.awaitCommand(0x0F11, 2000);
            byte[] frame = Media.jpeg(640, 480, Color.CYAN);
            // sendVideo first waits for the app's request on UDP 8989, so this frame goes out only
            // once the video channel has asked for it.
            drone.sendVideo(0x65, 2, frame);
            // A width of 640 shows the first frame was decoded; the snapshot below comes after
            // that.
            DronePeer.until(() -> FlightScreenTestBase.field(view, "mVideoWidth") == 640, 3000);

            assertTrue(sdk.snapshot());
            drone.sendVideo(0x65, 2, frame);
            // The photo is resized once saved; the thumbnail's request waits for that.
            DronePeer.until(() -> photoWidth() == 1280, 3000);
            assertTrue(sdk.openRecord());
            // Twenty frames 60 ms apart give the recording about 1.2 seconds of picture.
            for (int i = 0; i < 20; i++) {
                drone.sendVideo(0x65, 2, frame);
                DronePeer.idle(60);
            }
            sdk.closeRecord();
            // The recording is rewritten from temp<name>.avi once it is closed.
            DronePeer.until(() -> Media.saved("video").length == 2 && aviWidth() == 1280, 5000);

            File photo = Media.savedWithSuffix("image", ".jpg");
            assertEquals(1280, photoWidth());
            assertEquals(720, ImageIO.read(photo).getHeight());
            assertEquals(1280, aviWidth());
            assertEquals(720, aviSize()[1]);
            assertEquals(2, Media.saved("video").length);
        }
    }

    /** The photo's width; 0 while there is no whole file. */
    private static int photoWidth() {
        try {
            // ImageIO.read returns null for data it cannot decode, and the NullPointerException
            // from getWidth is caught below like any read error.
            return ImageIO.read(Media.savedWithSuffix("image", ".jpg")).getWidth();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int aviWidth() {
        return aviSize()[0];
    }

    /** The .avi's picture size from its main header; 0 x 0 while there is no whole file. */
    private static int[] aviSize() {
        try {
            byte[] avi = Files.readAllBytes(Media.savedWithSuffix("video", ".avi").toPath());
            // ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
            // offset; adding 8 skips the four-byte avih id and its four-byte size.
            int at = new String(avi, StandardCharsets.ISO_8859_1).indexOf("avih") + 8;
            ByteBuffer header = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF header is little-endian, and width and height are its ninth and tenth
            // 32-bit fields, at offsets 32 and 36.
            return new int[]{header.getInt(at + 32), header.getInt(at + 36)};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }
}
