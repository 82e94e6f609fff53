/*
 * Runs a non-blocking TCP client on one thread: run() opens the channel, then loops on a selector
 * that wakes for connect and read events, for wakeups from send() or disconnect(), or after the
 * keep-alive interval. Other threads hand outgoing arrays to send(), and each pass of the loop
 * writes the queue. Results reach the SocketListener from the run thread: connected, data read,
 * keep-alive ticks, error codes (-1 open or connect, -2 select, -3 write, -4 read) and one
 * disconnected call when run() ends. The shared running flag stops the loop.
 */
package alranix.ufo.sdk.net;

import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;

public class TcpClient implements Runnable {

    public interface SocketListener {
        void socketDidConnected();

        void socketDidError(int error);

        void socketDidReadData(byte[] data, int len);

        void socketDidDisconnected();

        void socketKeepAlive();
    }

    private SocketListener listener;
    private SocketChannel channel;  // raw socket

    private Selector selector;

    private ByteBuffer readBuffer = ByteBuffer.allocate(8192);  // for reading
    /**
     * A deque, so flushWrites() can push an unsent tail back to the front and keep byte order.
     */
    private LinkedBlockingDeque<byte[]> writeQueue;  // for writing
    private int keepAliveSeconds;

    private volatile boolean running;

    private String host = "203.0.113.1";
    private int port = 6320;

    public TcpClient(SocketListener listener, int keepAliveSeconds) {
        channel = null;
        writeQueue = new LinkedBlockingDeque<>();

        this.listener = listener;
        this.keepAliveSeconds = keepAliveSeconds;

        Process.setThreadPriority(-20);
    }

    private void notifyError(int error) {
        if (listener != null)
            listener.socketDidError(error);
    }

    // 读到数据时调用
    private void handleRead(SelectionKey key) {
        SocketChannel ch = (SocketChannel) key.channel();

        int ret = 0;
        ((Buffer) readBuffer).clear();
        try {
            ret = ch.read(readBuffer);
        } catch (NotYetConnectedException e) {
            e.printStackTrace();
            notifyError(-4);
            running = false;
        } catch (IOException e) {
            // 对方可能直接断开了连接, 不知道这个工作对不对
            e.printStackTrace();
            notifyError(-4);
            running = false;
        }

        if (ret == -1) {
            // Remote entity shut the socket down cleanly. Do the
            // same from our end and cancel the channel.
            try {
                key.cancel();
                ch.close();
                running = false;
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
            }
            return;
        } else if (ret > 0) {
            // read data
            notifyData(readBuffer.array(), ret);
        }

        key.interestOps(SelectionKey.OP_READ);
    }

    // data is the shared read buffer, only the first len bytes are valid
    private void notifyData(byte[] data, int len) {
        // The listener runs on the network thread and must copy any bytes it keeps, because the
        // next handleRead clears and refills the same array.
        if (listener != null)
            listener.socketDidReadData(data, len);  // handle data from remote
    }

    private void flushWrites(){
        // Anything queued before the connection completes, or after it drops, is discarded rather
        // than held.
        if (!channel.isConnected()) {
            writeQueue.clear();
            return;
        }

        while (!writeQueue.isEmpty()){
            byte[] buffer = writeQueue.peek();
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                channel.write(byteBuffer);

                // write loop until underflow; an unsent rest stays at the head for the next wakeup
                writeQueue.poll();
                // Example: if write takes 6000 bytes of a 10000-byte array, position is 6000, so
                // the remaining 4000 bytes go back to the front and flushing stops until the next
                // wakeup.
                if (byteBuffer.remaining() > 0) {
                    writeQueue.offerFirst(Arrays.copyOfRange(buffer, byteBuffer.position(), buffer.length));
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                notifyError(-3);
                running = false;
                break;
            }
        }
    }

    private void handleConnect(SelectionKey key) {
        SocketChannel ch = (SocketChannel) key.channel();

        // Only a pending connection is finished; read interest then replaces connect interest, so
        // the key stops reporting as connectable.
        if (ch.isConnectionPending()) {
            try {
                ch.finishConnect();
            } catch (IOException e) {
                e.printStackTrace();
                notifyError(-1);
                running = false;
                return;
            }

            if (listener != null)
                listener.socketDidConnected();
            key.interestOps(SelectionKey.OP_READ);
        }
    }

    private void openChannel() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);  // must be called befor hand register to selector!
            selector = SelectorProvider.provider().openSelector();
            // The channel is registered before connect() so the selector sees completion, since
            // connect on a non-blocking channel can return before the handshake ends.
            channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
            channel.connect(new InetSocketAddress(DeviceHost.resolve(host), port));
        } catch (IOException e) {
            e.printStackTrace();
            // channel can already be set when a later step fails, so it is closed here and nulled,
            // which also skips the flush and close after the run loop.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            notifyError(-1);
            channel = null;
            running = false;
        }
    }

    public void disconnect() {
        if (channel != null) {
            // A connected channel is left for the run thread, which wakes to flush pending writes
            // and, after the loop, flushes again and closes; an unconnected one is closed here
            // directly.
            if (channel.isConnected()) {
                if (writeQueue.size() > 0) {
                    selector.wakeup();
                }
            } else {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        running = false;
    }

    public void send(byte[] data) {
        // Data is dropped unless the client is running; wakeup() makes a blocked select return so
        // the queue is flushed promptly.
        if (running) {
            writeQueue.offer(data);
            selector.wakeup();
        }
    }

    @Override
    public void run() {
        running = true;
        openChannel();

        // process socket read and write event
        // write event comming from send(byte[] data)
        // read occured to remote sent data

        // keep alive state
        long lastTime = System.currentTimeMillis() / 1000;
        int keepAlive = keepAliveSeconds * 1000;  // milleseconds

        Log.e("SDK_LOG_TAG: ", " start "+ running) ;
        while (running) {
            try {
                // select waits up to the keep-alive interval in milliseconds; a keepAliveSeconds
                // of 0 makes it wait until an event or wakeup.
                selector.select(keepAlive);
            } catch (IOException e) {
                e.printStackTrace();
                notifyError(-2);
                // TODO handle error
            }

            long now = System.currentTimeMillis() / 1000;
            // Example with keepAliveSeconds 5: lastTime 100 and now 105 fire socketKeepAlive and
            // set lastTime to 105; if the loop was instead held up until now 116, the gap of 16
            // exceeds 15 and the loop breaks without a keep-alive.
            if(now >= lastTime + keepAliveSeconds){
                // 间隔超过 3 个 keep alive 周期, 关闭 socket
                if((now - lastTime) > keepAliveSeconds * 3){
                    Log.e("SDK_LOG_TAG: ", "Timeout to close socket");
                    break;
                }
                if(listener != null)
                    listener.socketKeepAlive();
                lastTime = now;
            }

            flushWrites();

            // handle selected nio event
            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext()) {
                // get previous key
                SelectionKey key = selectedKeys.next();
                // delete used key
                selectedKeys.remove();

                if (!key.isValid()) {
                    continue;
                }

                if (key.isConnectable()) {
                    handleConnect(key);
                } else if (key.isReadable()) {
                    handleRead(key);
                } else if (key.isWritable()) {

                }
            }
        }

        // Queued data gets one last flush before close, which is how disconnect() on a connected
        // channel still sends what was pending.
        if (channel != null){
            flushWrites();
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        writeQueue.clear();
        ((Buffer) readBuffer).clear();
        channel = null;
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Called at the end of every run(), even if the connection never opened.
        if (listener != null)
            listener.socketDidDisconnected();
        Log.e("SDK_LOG_TAG: ", "end socket thread " + " queue size :" + writeQueue.size());
    }
}
