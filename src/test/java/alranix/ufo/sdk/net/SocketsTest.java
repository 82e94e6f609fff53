/*
 * Tests two network classes against plain loopback sockets, with no DronePeer involved. A
 * TcpClient running on its own thread queues 16 MiB before its peer reads anything; every byte
 * must still arrive, and its selector must be closed after disconnect. A UdpReceiver started with
 * an unresolvable ufo.host must stop and then start cleanly once the property is restored, sending
 * its request to UDP 8989. Private fields are read by reflection through
 * FlightScreenTestBase.field.
 */
package alranix.ufo.sdk.net;

import com.evvirio.gd145.DronePeer;
import com.evvirio.gd145.FlightScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import alranix.ufo.sdk.video.OrderedStreamParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SocketsTest {

    /**
     * Looks the field up on the object's own runtime class.
     */
    private static Object field(Object o, String name) {
        return FlightScreenTestBase.field(o.getClass(), o, name);
    }

    @Test
    public void everyQueuedByteReachesAPeerThatReadsLateAndTheSelectorIsClosed() throws Exception {
        // Backlog 1 is enough, since only the one client connects.
        try (ServerSocket server = new ServerSocket(6320, 1, InetAddress.getLoopbackAddress())) {
            // Every callback is ignored; the test judges the client only by the bytes that reach
            // the peer.
            TcpClient client = new TcpClient(new TcpClient.SocketListener() {
                public void socketDidConnected() { }
                public void socketDidError(int error) { }
                public void socketDidReadData(byte[] data, int len) { }
                public void socketDidDisconnected() { }
                public void socketKeepAlive() { }
            }, 1);
            Thread thread = new Thread(client);
            thread.start();
            try (Socket peer = server.accept()) {
                // What is sent before the connect has finished is dropped.
                DronePeer.until(() -> field(client, "channel") instanceof SocketChannel
                        && ((SocketChannel) field(client, "channel")).isConnected(), 3000);
                // Far more than the socket buffers hold while the peer does not read.
                byte[] chunk = new byte[256 * 1024];
                int count = 64;
                for (int i = 0; i < count; i++) {
                    // The first byte numbers each chunk; each send gets a clone because this array
                    // is changed again on the next pass.
                    chunk[0] = (byte) i;
                    client.send(chunk.clone());
                }
                InputStream in = peer.getInputStream();
                // With a 15 s read timeout, a stalled sender fails the test instead of hanging it.
                peer.setSoTimeout(15000);
                long total = 0;
                byte[] read = new byte[65536];
                // Stops at the full count or at end of stream; read cannot return 0 here, because
                // the buffer is not empty.
                for (int n; total < (long) count * chunk.length && (n = in.read(read)) > 0; ) {
                    total += n;
                }
                assertEquals((long) count * chunk.length, total);
                client.disconnect();
            }
            // The client's thread has up to 10 s to finish after disconnect before the selector is
            // checked.
            thread.join(10000);
            assertFalse(((Selector) field(client, "selector")).isOpen());
        }
    }

    @Test
    public void aReceiverWhoseAddressDidNotResolveStartsAgain() throws Exception {
        try (DatagramSocket drone = new DatagramSocket(8989, InetAddress.getLoopbackAddress())) {
            // If no request arrives within 3 s, receive throws and the test fails.
            drone.setSoTimeout(3000);
            UdpReceiver receiver = new UdpReceiver(new OrderedStreamParser(null));
            // A bracketed name that cannot be resolved; started must then fall back to false.
            System.setProperty("ufo.host", "[drone]");
            try {
                receiver.start();
                DronePeer.until(() -> field(receiver, "started").equals(false), 3000);
            } finally {
                // Restored in finally so a failed wait does not leave the bad host set for later
                // tests.
                System.setProperty("ufo.host", "127.0.0.1");
            }
            receiver.start();
            DatagramPacket request = new DatagramPacket(new byte[4], 4);
            drone.receive(request);
            // The request's first byte is 1.
            assertEquals(1, request.getData()[0]);
            receiver.close();
        }
    }
}
