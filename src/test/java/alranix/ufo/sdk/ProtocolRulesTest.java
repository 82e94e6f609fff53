/*
 * Checks the wire rules without a link: command packets built by ByteUtils, packet starts found in
 * a raw stream, StreamParser joining fragments fed in arbitrary pieces and flagging a sequence
 * gap, OrderedStreamParser putting datagrams back in order, and UFOSDK.onData turning replies into
 * state and callbacks, some at once and some through the main looper.
 */
package alranix.ufo.sdk;

import com.evvirio.gd145.DronePeer;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import alranix.ufo.sdk.video.ByteUtils;
import alranix.ufo.sdk.video.OrderedStreamParser;
import alranix.ufo.sdk.video.StreamParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /** What a parser hands on, as text. */
    static class Recorder implements StreamParser.FrameListener {
        /**
         * Each callback becomes one string in arrival order, so a whole sequence compares in one
         * assert.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onVideoInfoChange(int format, int info) {
            events.add("info " + format + " " + info);
        }

        @Override
        public void onData(int type, int timestamp, byte[] b, int count) {
            events.add("data " + type + " " + new String(b, 0, count));
        }

        @Override
        public void didLostVideoData() {
            events.add("lost");
        }
    }

    /**
     * A 22-byte header, then the payload: 0x90 at [0], type at [1], big-endian sequence in [2..3],
     * [8..11] left zero, and a fragment byte at [13] with 0x1C at [12] when there is one. The
     * payload length goes in the single byte [20], so payloads longer than 255 bytes do not fit.
     */
    static byte[] packet(int type, int seq, int fragment, String payload) {
        byte[] p = new byte[22 + payload.length()];
        p[0] = (byte) 0x90;
        p[1] = (byte) type;
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq;
        p[7] = 5;
        p[12] = (byte) (fragment != 0 ? 0x1C : 0);
        p[13] = (byte) fragment;
        p[14] = 2;
        p[20] = (byte) payload.length();
        System.arraycopy(payload.getBytes(), 0, p, 22, payload.length());
        return p;
    }

    static byte[] join(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] all = new byte[n];
        n = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, n, p.length);
            n += p.length;
        }
        return all;
    }

    @Test
    public void commandPacketsCarryCodeLengthValueAndChecksum() {
        // The checksum is 0x55 minus the sum of the code, length and value bytes: 0x55 -
        // (0x0F+0x11+4+1) = 0x30; with 0 and 3 in [4] and [5], 0x55 - 0x27 = 0x2E.
        assertArrayEquals(new byte[]{0x7E, 0x0F, 0x11, 4, 1, 0, 0, 0, 0x30, 0x0D}, ByteUtils.buildParamPacket((short) 0x0F11, 1));
        assertArrayEquals(new byte[]{0x7E, 0x0F, 0x11, 4, 0, 3, 0, 0, 0x2E, 0x0D}, ByteUtils.buildParamPacket2((short) 0x0F11, 0, 3));
        byte[] login = ByteUtils.buildDataPacket((short) 0x0F10, (byte) 0, ByteUtils.encodeStrings("ab", "c"));
        // The length 6 counts the 0 byte plus the five bytes of the two length-prefixed strings;
        // the checksum at [10] is blanked here and checked by the sum below.
        assertArrayEquals(new byte[]{0x7E, 0x0F, 0x10, 6, 0, 2, 'a', 'b', 1, 'c', 0, 0x0D}, new byte[]{login[0], login[1], login[2], login[3],
                login[4], login[5], login[6], login[7], login[8], login[9], 0, login[11]});
        int sum = 0;
        for (int i = 1; i < login.length - 2; i++) sum += login[i];
        assertEquals((byte) (0x55 - sum), login[login.length - 2]);
        // A start is a 0x90 of a known type with four zero bytes at [8..11].
        byte[] noise = {1, 2, 3};
        // The three noise bytes are skipped, so the start is at index 3; the length 26 covers them
        // plus the 23-byte packet.
        assertEquals(3, ByteUtils.findPacketStart(join(noise, packet(0x64, 0, 0, "x")), 0, 26));
        byte[] bad = packet(0x33, 0, 0, "x");
        // 0x33 is not a type the search accepts, so no start is found.
        assertEquals(-1, ByteUtils.findPacketStart(bad, 0, bad.length));
    }

    @Test
    public void parserJoinsFragmentsAcrossFeedsAndReportsGaps() {
        Recorder r = new Recorder();
        StreamParser parser = new StreamParser(r);
        parser.reset();
        byte[] stream = join(packet(0x65, 1, 0x80, "ab"), packet(0x65, 2, 0x01, "cd"), packet(0x65, 3, 0x40, "ef"),
                packet(0x64, 0, 0, "reply"), packet(0x60, 9, 0, "h264"));
        // Fed in odd pieces, as TCP delivers it.
        for (int i = 0; i < stream.length; i += 7) {
            byte[] piece = new byte[Math.min(7, stream.length - i)];
            System.arraycopy(stream, i, piece, 0, piece.length);
            parser.feed(piece, piece.length);
        }
        parser.feed(new byte[30], 0);
        // The fragments flagged 0x80, 0x01 and 0x40 come out as one frame of type 0x65 (101) after
        // a single info event, and the 0x64 reply passes on as type 100.
        assertEquals("[info 0 2, data 101 abcdef, data 100 reply]", r.events.subList(0, 3).toString());
        // Sequence 9 after 3 is a gap in an H.264 stream.
        assertTrue(r.events.contains("lost"));
    }

    @Test
    public void orderedParserPutsDatagramsBackInSequence() {
        Recorder r = new Recorder();
        OrderedStreamParser parser = new OrderedStreamParser(r);
        // Sequence 3 arrives before 2 and is held until 2 has been handed on.
        for (int seq : new int[]{1, 3, 2, 4}) {
            byte[] p = packet(0x65, seq, 0, "f" + seq);
            parser.feed(p, p.length);
        }
        assertEquals("[info 0 2, data 101 f1, data 101 f2, data 101 f3, data 101 f4]", r.events.toString());
    }

    @Test
    public void repliesDriveTheSdkStateAndReachTheUi() {
        UFOSDK sdk = UFOSDK.shareInstance();
        List<Message> events = new ArrayList<>();
        sdk.setSDKStateEventCallback(msg -> {
            // Copied because the Message passed in may be recycled once the callback returns.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            events.add(copy);
        });
        // A video reply with a negative error byte leaves the state as it was.
        sdk.onData(100, 0, DronePeer.command(0x8F11, 0, 2, -1), 10);
        assertFalse(sdk.isVideoOpened());
        sdk.onData(100, 0, DronePeer.command(0x8F11, 0, 2, 0), 10);
        assertTrue(sdk.isVideoOpened());
        // The battery report goes to the UI through the main looper, an unknown type at once.
        sdk.onData(100, 0, DronePeer.command(0x8F37, 0, 2, 0), 10);
        // Type 0x78 reaches the callback at once, while the three replies before it are still
        // queued, so there is one event so far.
        sdk.onData(0x78, 0, new byte[]{7}, 1);
        assertEquals(1, events.size());
        assertEquals(0x78, events.get(0).what);
        // Idling runs the queued posts: the two video replies and the battery report bring the
        // count to four.
        shadowOf(Looper.getMainLooper()).idle();
        // Both video replies are posted too, each with its two state bytes.
        assertEquals(4, events.size());
        // events[1] is the refused reply, whose error byte -1 arrives in arg2.
        assertEquals(-1, events.get(1).arg2);
        // what holds the code as a signed short, so 0x8F37 compares as a negative int.
        assertEquals((short) 0x8F37, events.get(3).what);
        assertEquals(2, events.get(3).arg1);
        // 0x8F46 sets the TF, video and audio states from [5] and posts nothing.
        sdk.onData(100, 0, DronePeer.command(0x8F46, 0, 0, 0), 10);
        shadowOf(Looper.getMainLooper()).idle();
        // The 0 state byte turns video off again.
        assertFalse(sdk.isVideoOpened());
        assertEquals(4, events.size());
    }
}
