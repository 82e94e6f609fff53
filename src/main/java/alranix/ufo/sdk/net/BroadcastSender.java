/*
 * Sends UDP datagrams with broadcast enabled to one fixed host on port 8898. open() must succeed
 * before send() does anything. It creates the socket and resolves the address once, and later
 * calls return true without reopening. send() builds one packet on first use and then reuses it,
 * while close() drops the socket, packet and address so the next open() starts over.
 */
package alranix.ufo.sdk.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class BroadcastSender {
    private static final String HOST = "203.0.113.1";    // UDP 广播

    private DatagramSocket socket = null;
    private InetAddress address = null;
    private DatagramPacket packet = null;

    public boolean open() {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                address = InetAddress.getByName(DeviceHost.resolve(HOST));
                return true;
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // On either failure the half-built socket is closed and the fields are reset, so the
            // next open() retries from scratch.
            close();
            return false;
        }
        return true;
    }

    public boolean send(byte[] data) {
        if (socket != null) {
            if (packet == null) {
                packet = new DatagramPacket(data, data.length, address,
                        8898);
            } else {
                // setData(byte[]) resets the offset to 0 and the length to data.length, so
                // payloads of any size reuse the cached address and port.
                packet.setData(data);
            }
            try {
                socket.send(packet);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
            packet = null;
            address = null;
        }
    }
}
