package com.evvirio.gd145;

import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A small drone on loopback for the tests: takes the app's commands on TCP 6320 (answering the
 * login when asked to), its flight frames on UDP 8898, and sends replies in type-0x64 packets.
 */
public class DronePeer implements Closeable {
    public final LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    public volatile int loginReplyLength = 10;
    public volatile int connections;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final DatagramSocket video;
    private volatile java.net.SocketAddress viewer;
    private int videoSeq;
    private volatile Socket client;
    private volatile boolean open = true;

    public DronePeer() throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(6320, 1, host);
        udp = new DatagramSocket(8898, host);
        udp.setSoTimeout(200);
        video = new DatagramSocket(8989, host);
        daemon(this::videoRequests);
        daemon(this::acceptLoop);
        daemon(this::frameLoop);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (open) {
            try (Socket s = tcp.accept()) {
                client = s;
                connections++;
                InputStream in = s.getInputStream();
                byte[] head = new byte[4];
                while (readFully(in, head, 0, 4)) {
                    byte[] p = new byte[(head[3] & 0xFF) + 6];
                    System.arraycopy(head, 0, p, 0, 4);
                    if (!readFully(in, p, 4, p.length - 4)) {
                        break;
                    }
                    commands.offer(p);
                    // Video and audio open (op 0) and close, answered with their states.
                    if (code(p) == 0x0F11 || code(p) == 0x0F12) {
                        sendPayload(command(code(p) | 0x8000, 0, p[4] == 0 ? 2 : 0, 0));
                    }
                    if (code(p) == 0x0F10 && p[4] == 0) {
                        sendPayload(java.util.Arrays.copyOf(command(0x8F10, 0, 4, 0), loginReplyLength));
                    }
                }
            } catch (IOException e) {
                // the link dropped or the peer closed
            }
            client = null;
        }
    }

    private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        for (int n = 0; n < len; ) {
            int r = in.read(b, off + n, len - n);
            if (r < 0) {
                return false;
            }
            n += r;
        }
        return true;
    }

    private void frameLoop() {
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        while (open) {
            try {
                udp.receive(packet);
                byte[] f = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, f, 0, f.length);
                frames.offer(f);
            } catch (SocketTimeoutException e) {
                // look at open again
            } catch (IOException e) {
                return;
            }
        }
    }

    private void videoRequests() {
        DatagramPacket request = new DatagramPacket(new byte[16], 16);
        while (open) {
            try {
                video.receive(request);
                videoSeq = 0;
                viewer = request.getSocketAddress();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Sends one video frame (type 0x65 MJPEG or 0x60 H.264) to whoever asked on UDP 8989, numbered
     * on from 1 and cut into fragments of at most 4000 bytes.
     */
    public void sendVideo(int type, int resolution, byte[] frame) throws IOException, InterruptedException {
        until(() -> viewer != null, 3000);
        int max = 4000;
        for (int off = 0; off < frame.length; off += max) {
            int len = Math.min(max, frame.length - off);
            byte[] part = new byte[len];
            System.arraycopy(frame, off, part, 0, len);
            byte[] p = packet(type, ++videoSeq, part);
            p[14] = (byte) resolution;
            if (frame.length > max) {
                p[12] = 0x1C;
                p[13] = (byte) (off == 0 ? 0x80 : off + len == frame.length ? 0x40 : 0);
            }
            video.send(new DatagramPacket(p, p.length, viewer));
        }
    }

    public static int code(byte[] p) {
        return ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
    }

    /** A 10-byte command-layout packet with its checksum. */
    public static byte[] command(int code, int op, int state1, int state2) {
        byte[] r = {0x7E, (byte) (code >> 8), (byte) code, 4, (byte) op, (byte) state1, (byte) state2, 0, 0, 0x0D};
        int sum = 0;
        for (int i = 1; i < 8; i++) {
            sum += r[i];
        }
        r[8] = (byte) (0x55 - sum);
        return r;
    }

    /** Wraps a payload in a device packet: 22-byte header, then the payload. */
    public static byte[] packet(int type, int seq, byte[] payload) {
        byte[] p = new byte[22 + payload.length];
        p[0] = (byte) 0x90;
        p[1] = (byte) type;
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq;
        p[20] = (byte) payload.length;
        p[21] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, p, 22, payload.length);
        return p;
    }

    public void reply(int code, int state1, int state2) throws IOException {
        sendPayload(command(code, 0, state1, state2));
    }

    public void sendPayload(byte[] payload) throws IOException {
        sendPacket(0x64, payload);
    }

    public void sendPacket(int type, byte[] payload) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(packet(type, 0, payload));
        out.flush();
    }

    public void dropClient() throws IOException {
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    /** Runs the main looper in real time until the next command with this code arrives. */
    public byte[] awaitCommand(int code, long timeoutMs) throws InterruptedException {
        return await(commands, p -> code(p) == code, timeoutMs, String.format("command %04X", code));
    }

    /** Runs the main looper in real time until a flight frame matches. */
    public byte[] awaitFrame(Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
        return await(frames, match, timeoutMs, "matching flight frame");
    }

    /** Takes from the queue until an entry matches, running the main looper, for ms milliseconds at most. */
    private static byte[] await(LinkedBlockingQueue<byte[]> queue, Predicate<byte[]> match, long ms, String what)
            throws InterruptedException {
        byte[][] found = {null};
        until(() -> {
            for (byte[] p; found[0] == null && (p = queue.poll()) != null; ) {
                if (match.test(p)) found[0] = p;
            }
            return found[0] != null;
        }, ms);
        if (found[0] == null) fail("no " + what + " within " + ms + " ms");
        // What came before it has reached the app's main looper too.
        idle(0);
        return found[0];
    }

    /** Runs the main looper in real time until the condition holds, for ms milliseconds at most. */
    public static void until(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
        }
    }

    private static long lastIdle;

    /** Runs the main looper in real time for ms milliseconds (at least once). */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(10);
            // The looper's clock moves as far as the real one has since the last step.
            long now = System.currentTimeMillis();
            long step = lastIdle == 0 ? 10 : Math.max(1, Math.min(200, now - lastIdle));
            lastIdle = now;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        } while (System.currentTimeMillis() < end);
    }

    @Override
    public void close() throws IOException {
        open = false;
        dropClient();
        tcp.close();
        udp.close();
        video.close();
    }
}
