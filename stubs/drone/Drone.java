// Stand-in for the drone (a device): a plain but working peer for the app's SDK on 127.0.0.1.
// TCP 6320 takes the commands and answers them, UDP 8898 takes the flight-control frames, UDP 8989
// streams video to whoever asks. Lines on standard input press the drone's own buttons:
// "photo", "record on", "record off", "battery N".
// Run: java stubs/drone/Drone.java
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Drone {
    static final InetAddress HOST = InetAddress.getLoopbackAddress();
    static volatile OutputStream link;
    static volatile int battery = 3;
    static int keepAlives;

    public static void main(String[] args) throws Exception {
        thread(Drone::commands);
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
                reply(0x8F11, 0, op == 0 ? 2 : 0, 0);
                return true;
            case 0x0F12:
                System.out.println("0F12 audio " + (op == 0 ? "open" : "close"));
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
        send(packet(0x64, 0, 0, 0, 0, r, 0, r.length));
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

    /** A device packet: 22-byte header, then the payload. */
    static byte[] packet(int type, int seq, int fragment, int last, int resolution, byte[] data, int off, int len) {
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
        p[13] = (byte) fragment;
        p[14] = (byte) resolution;
        p[20] = (byte) len;
        p[21] = (byte) (len >> 8);
        System.arraycopy(data, off, p, 22, len);
        return p;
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
