/*
 * Receives UDP datagrams on a background thread and feeds each non-empty one to an
 * OrderedStreamParser. start() launches the thread at most once while one is active. The thread
 * opens a socket on a system-chosen local port and sends one single-byte datagram to a fixed host
 * on port 8989. It then blocks in receive until close() or an I/O error, and finally resets the
 * parser and clears started.
 */
package alranix.ufo.sdk.net;

import android.util.Log;

import alranix.ufo.sdk.video.OrderedStreamParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class UdpReceiver {
    private static final String HOST = "203.0.113.1";

    private DatagramSocket socket;
    private boolean started;
    private OrderedStreamParser parser;
    private DatagramPacket keepAlivePacket;

    public UdpReceiver(OrderedStreamParser parser){
        this.parser = parser;
    }

    private void openSocket() {
        try {
            socket = new DatagramSocket();
            keepAlivePacket = new DatagramPacket(new byte[] {1}, 1,
                    InetAddress.getByName(DeviceHost.resolve(HOST)), 8989);
            return;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        close();
    }

    private class ReceiveThread extends Thread {
        public void run(){
            openSocket();
            // 发送 UDP 保持连接
            DatagramSocket s = socket;
            try {
                // A failed openSocket() leaves no socket: the loop below is skipped and the thread
                // ends, so start() can try again.
                if (s != null)
                    s.send(keepAlivePacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("SDK_LOG_TAG: ", "UDPSocketThread start");
            DatagramPacket packet = new DatagramPacket(new byte[32768],
                    32768);
            // Re-reading the field each pass lets close() from another thread end the loop:
            // closing the socket makes the blocked receive throw, and the next check sees null.
            while ((s = socket) != null) {
                try {
                    s.receive(packet);
                    // Only the first getLength() bytes of the reused 32768-byte array are valid; a
                    // larger datagram is cut to 32768 bytes.
                    if (packet.getLength() > 0)
                        parser.feed(packet.getData(), packet.getLength());
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // do clean work
            close();
            parser.reset();
            // Clearing started lets start() launch a new thread.
            started = false;
            Log.e("SDK_LOG_TAG: ", "UDPSocketThread end");
        }
    }

    public void start(){
        if(!started){
            started = true;
            new ReceiveThread().start();
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
