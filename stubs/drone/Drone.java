// Stand-in for the drone (a device): a plain but working peer for the app's SDK on 127.0.0.1.
// TCP 6320 takes the commands and answers them, UDP 8898 takes the flight-control frames, UDP 8989
// streams video to whoever asks. Lines on standard input press the drone's own buttons:
// "photo", "record on", "record off", "battery N".
// Video: MJPEG frames it draws itself (a frame counter), or the H.264 Annex-B file given, key frame
// first. Audio: a 440 Hz tone in IMA ADPCM while the app has audio open.
// Run: java stubs/drone/Drone.java [video.h264 [resolution index 1..6]]
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Runs a device-side peer on the loopback address: main optionally splits an H.264 file into
 * frames, starts five daemon threads (commands, video, audio, flight control, battery reports),
 * then turns console lines into unprompted replies. The threads share volatile state: link is the
 * output stream of the single accepted TCP connection, videoOn and audioOn are set by commands and
 * cleared on disconnect, viewer is set by whoever sends a UDP request to 8989, and battery is set
 * from the console. Every reply and audio packet goes out through the synchronized send, which
 * writes nothing while link is null and sets it to null after a failed write. Incoming commands
 * are cut from the byte stream at each 0x7E byte, with length byte 3 plus six; a packet whose
 * checksum or tail is wrong is logged and skipped, and the link stays open.
 */
public class Drone {
    static final InetAddress HOST = InetAddress.getLoopbackAddress();
    static volatile OutputStream link;
    static volatile int battery = 3;
    static int keepAlives;
    static volatile boolean videoOn, audioOn;
    static volatile SocketAddress viewer;
    static List<byte[]> h264Frames;
    static int resolution = 1;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            h264Frames = accessUnits(Files.readAllBytes(Paths.get(args[0])));
            resolution = args.length > 1 ? Integer.parseInt(args[1]) : 1;
            System.out.println(args[0] + ": " + h264Frames.size() + " H.264 frames, resolution index " + resolution);
        }
        thread(Drone::commands);
        thread(Drone::video);
        thread(Drone::audio);
        thread(Drone::flightControl);
        thread(Drone::batteryReports);
        System.out.println("drone stand-in on " + HOST.getHostAddress() + ": TCP 6320, UDP 8898, UDP 8989");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("photo")) {
                reply(0x8F51, 0, 1, 0);
            } else if (w[0].equals("record") && w.length > 1) {
                reply(0x8F52, 0, w[1].equals("on") ? 1 : 0, 0);
            } else if (w[0].equals("battery") && w.length > 1) {
                battery = Integer.parseInt(w[1]);
                reply(0x8F37, 0, battery, 0);
            } else if (!w[0].isEmpty()) {
                System.out.println("buttons: photo | record on | record off | battery N");
            }
        }
        Thread.currentThread().join();
    }

    interface Job {
        void run() throws Exception;
    }

    static void thread(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** One app at a time on TCP 6320: commands in, replies out. */
    static void commands() throws IOException {
        try (ServerSocket server = new ServerSocket(6320, 1, HOST)) {
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println("app connected from " + socket.getRemoteSocketAddress());
                    link = socket.getOutputStream();
                    serve(socket.getInputStream());
                } catch (IOException e) {
                    System.out.println("link: " + e.getMessage());
                }
                link = null;
                videoOn = audioOn = false;
                System.out.println("app disconnected");
            }
        }
    }

    static void serve(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int len = 0;
        while (true) {
            int n = in.read(buf, len, buf.length - len);
            if (n < 0) {
                return;
            }
            len += n;
            int pos = 0;
            while (len - pos >= 4) {
                if (buf[pos] != 0x7E) {
                    pos++;
                    continue;
                }
                int size = (buf[pos + 3] & 0xFF) + 6;
                if (len - pos < size) {
                    break;
                }
                byte[] packet = new byte[size];
                System.arraycopy(buf, pos, packet, 0, size);
                pos += size;
                if (!command(packet)) {
                    return;
                }
            }
            System.arraycopy(buf, pos, buf, 0, len - pos);
            len -= pos;
        }
    }

    /** Handles one command; false closes the link. */
    static boolean command(byte[] p) {
        int code = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
        int sum = 0;
        for (int i = 1; i < p.length - 2; i++) {
            sum += p[i];
        }
        if (p[p.length - 1] != 0x0D || p[p.length - 2] != (byte) (0x55 - sum)) {
            System.out.printf("bad command packet %04X (checksum or tail)%n", code);
            return true;
        }
        int op = p[4];
        int value = p.length > 5 ? p[5] : 0;
        String data = p.length > 10 || code == 0x0F10 && op == 0 ? " data=" + text(p, 5, p.length - 7) : "";
        switch (code) {
            case 0x0F17:
                keepAlives++;
                System.out.println("0F17 keep-alive #" + keepAlives);
                return true;
            case 0x0F10:
                System.out.println("0F10 " + (op == 0 ? "login" + data : "disconnect"));
                if (op != 0) {
                    return false;
                }
                reply(0x8F10, 0, 4, 0);
                return true;
            case 0x0F11:
                System.out.println("0F11 video " + (op == 0 ? "open mode=" + value : "close"));
                videoOn = op == 0;
                reply(0x8F11, 0, op == 0 ? 2 : 0, 0);
                return true;
            case 0x0F12:
                System.out.println("0F12 audio " + (op == 0 ? "open" : "close"));
                audioOn = op == 0;
                reply(0x8F12, 0, op == 0 ? 2 : 0, 0);
                return true;
            case 0x0F46:
                System.out.println("0F46 TF file " + (op == 0 ? "open" + data : "close"));
                reply(0x8F46, 0, op == 0 ? 2 : 0, 0);
                return true;
            default:
                System.out.printf("%04X op=%d value=%d%s%n", code, op, value, data);
                reply(code | 0x8000, op, 0, 0);
                return true;
        }
    }

    static String text(byte[] p, int from, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + length; i++) {
            s.append(p[i] >= 0x20 && p[i] < 0x7F ? (char) p[i] : '.');
        }
        return s.toString();
    }

    /** A 10-byte reply in a type-0x64 packet, states at [5] and [6]. */
    static void reply(int code, int op, int state1, int state2) {
        byte[] r = {0x7E, (byte) (code >> 8), (byte) code, 4, (byte) op, (byte) state1, (byte) state2, 0, 0, 0x0D};
        int sum = 0;
        for (int i = 1; i < 8; i++) {
            sum += r[i];
        }
        r[8] = (byte) (0x55 - sum);
        send(packet(0x64, 0, 0, 0, r, 0, r.length));
    }

    static synchronized void send(byte[] packet) {
        OutputStream out = link;
        if (out != null) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                link = null;
            }
        }
    }

    /** A device packet: 22-byte header, then the payload; fragment 0x80 first, 0x40 last, 0x01 between. */
    static byte[] packet(int type, int seq, int fragment, int resolution, byte[] data, int off, int len) {
        byte[] p = new byte[22 + len];
        p[0] = (byte) 0x90;
        p[1] = (byte) type;
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq;
        int ts = (int) System.currentTimeMillis();
        p[4] = (byte) (ts >> 24);
        p[5] = (byte) (ts >> 16);
        p[6] = (byte) (ts >> 8);
        p[7] = (byte) ts;
        p[12] = (byte) (fragment != 0 ? 0x1C : 0);
        p[13] = (byte) (fragment & 0xE0);
        p[14] = (byte) resolution;
        p[20] = (byte) len;
        p[21] = (byte) (len >> 8);
        System.arraycopy(data, off, p, 22, len);
        return p;
    }

    /** UDP 8989: a one-byte request names where the video goes; frames follow while video is open. */
    static void video() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(8989, HOST)) {
            thread(() -> {
                DatagramPacket request = new DatagramPacket(new byte[16], 16);
                while (true) {
                    socket.receive(request);
                    viewer = request.getSocketAddress();
                    System.out.println("video requested by " + viewer);
                }
            });
            int seq = 0, frame = 0;
            boolean streaming = false;
            while (true) {
                Thread.sleep(66);
                SocketAddress to = viewer;
                if (!videoOn || to == null) {
                    streaming = false;
                    continue;
                }
                if (!streaming) {
                    // Each opening starts the numbering at 1 and the file at its first frame.
                    streaming = true;
                    seq = 0;
                    frame = 0;
                }
                byte[] data = h264Frames != null ? h264Frames.get(frame % h264Frames.size()) : jpeg(frame);
                int type = h264Frames != null ? 0x60 : 0x65;
                int max = 8000;
                for (int off = 0; off < data.length; off += max) {
                    int len = Math.min(max, data.length - off);
                    int fragment = data.length <= max ? 0 : off == 0 ? 0x80 : off + len == data.length ? 0x40 : 0x01;
                    byte[] p = packet(type, ++seq & 0xFFFF, fragment, resolution, data, off, len);
                    socket.send(new DatagramPacket(p, p.length, to));
                }
                frame++;
            }
        }
    }

    /** Frame n of the drone's own picture: a plain background with the frame counter. */
    static byte[] jpeg(int n) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString("frame " + n, 40, 135);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Splits an Annex-B stream into frames: each ends with its picture's slice. */
    static List<byte[]> accessUnits(byte[] b) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 3 <= b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                starts.add(i > 0 && b[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        starts.add(b.length);
        List<byte[]> frames = new ArrayList<>();
        int from = starts.get(0);
        for (int k = 0; k + 1 < starts.size(); k++) {
            int s = starts.get(k);
            int type = b[b[s + 2] == 1 ? s + 3 : s + 4] & 0x1F;
            if (type == 1 || type == 5) {
                int end = starts.get(k + 1);
                byte[] f = new byte[end - from];
                System.arraycopy(b, from, f, 0, f.length);
                frames.add(f);
                from = end;
            }
        }
        return frames;
    }

    /** While the app has audio open: a 440 Hz tone, 512 samples of IMA ADPCM every 64 ms, on the link. */
    static void audio() throws InterruptedException {
        int t = 0;
        while (true) {
            Thread.sleep(64);
            if (!audioOn) {
                continue;
            }
            short[] pcm = new short[512];
            for (int i = 0; i < pcm.length; i++, t++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
            }
            byte[] adpcm = adpcm(pcm);
            send(packet(0x00, 0, 0, 0, adpcm, 0, adpcm.length));
        }
    }

    static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
    static final int[] STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55,
            60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
            494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
            3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /** IMA ADPCM, two samples a byte, low nibble first, from a zero predictor. */
    static byte[] adpcm(short[] pcm) {
        byte[] out = new byte[pcm.length / 2];
        int predictor = 0, index = 0;
        for (int i = 0; i < pcm.length; i++) {
            int step = STEP[index], diff = pcm[i] - predictor, code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            if (diff >= step) { code |= 4; diff -= step; delta += step; }
            if (diff >= step >> 1) { code |= 2; diff -= step >> 1; delta += step >> 1; }
            if (diff >= step >> 2) { code |= 1; delta += step >> 2; }
            predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -delta : delta)));
            index = Math.max(0, Math.min(88, index + INDEX[code & 7]));
            out[i / 2] |= (byte) ((i & 1) == 0 ? code : code << 4);
        }
        return out;
    }

    static void batteryReports() throws InterruptedException {
        while (true) {
            Thread.sleep(5000);
            reply(0x8F37, 0, battery, 0);
        }
    }

    static final String[] FLAGS_1 = {"emergency-stop"};
    static final String[] FLAGS_2 = {"bit0", "photo", "record", "take-off/land", "return", "headless"};

    /** UDP 8898: prints each change in the flight-control frames. */
    static void flightControl() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(8898, HOST)) {
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            String last = "";
            int frames = 0;
            while (true) {
                socket.receive(packet);
                byte[] f = packet.getData();
                int sum = 0;
                for (int i = 1; i <= 8; i++) {
                    sum += f[i];
                }
                if (packet.getLength() != 11 || f[0] != (byte) 0xCC || f[10] != 0x33 || f[9] != (byte) (255 - sum)) {
                    System.out.println("bad flight frame");
                    continue;
                }
                frames++;
                String now = String.format("throttle=%d yaw=%d elevator=%d aileron=%d pitch-trim=%d roll-trim=%d flags=[%s] speed=%s",
                        f[1] & 0xFF, f[2] & 0xFF, f[4] & 0xFF, f[5] & 0xFF, f[6] & 0xFF, f[7] & 0xFF,
                        flags(f[3], FLAGS_1) + flags(f[8], FLAGS_2), new String[]{"low", "mid", "high", "?"}[(f[8] >> 6) & 3]);
                if (!now.equals(last)) {
                    System.out.println("fly #" + frames + " " + now);
                    last = now;
                }
            }
        }
    }

    static String flags(byte b, String[] names) {
        List<String> on = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if ((b & (1 << i)) != 0) {
                on.add(names[i]);
            }
        }
        return String.join(" ", on) + (on.isEmpty() ? "" : " ");
    }
}
