package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The serial link to the sensor. Its own thread opens the URL and reads; the bytes received are
 * cut into messages after each '>', the end of every sensor message. A QueueWorker sends the
 * pending packets.
 */
final class PacketQueue implements Runnable {
    private final SensorConnection handler;
    private final String url;
    private final DebugLog log;
    private final Hashtable pending = new Hashtable();
    private volatile boolean stopped = false;
    private StreamConnection link;
    private InputStream input;
    private OutputStream output;

    PacketQueue(SensorConnection handler, String url, int mode, DebugLog log) {
        this.handler = handler;
        this.url = url;
        this.log = log;
    }

    final void start() {
        new Thread(this).start();
    }

    public final void run() {
        try {
            link = (StreamConnection) Connector.open(url);
            output = link.openOutputStream();
            input = link.openInputStream();
        } catch (Exception e) {
            log.write("Cannot open " + url + ": " + e);
            stopped = true;
            handler.reportConnectFailure();
            return;
        }
        new Thread(new QueueWorker(this, this)).start();
        handler.open();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            for (int b; !stopped && (b = input.read()) != -1;) {
                message.write(b);
                if (b == '>') {
                    handler.onReceive(message.toByteArray());
                    message.reset();
                }
            }
        } catch (IOException e) {
            log.write("Link lost: " + e);
        }
        abort();
        handler.close();
    }

    /** Queues a packet; the worker sends it. */
    final void send(Integer id, byte[] packet) {
        synchronized (pending) {
            pending.put(id, packet);
            pending.notify();
        }
    }

    /** Ends the link; the reading thread then reports it closed. */
    final void stop() {
        abort();
    }

    /** Closes the link and stops the worker. */
    final void abort() {
        stopped = true;
        synchronized (pending) {
            pending.notify();
        }
        try {
            if (link != null) {
                input.close();
                output.close();
                link.close();
            }
        } catch (IOException e) {
        }
    }

    static boolean isStopped(PacketQueue queue) {
        return queue.stopped;
    }

    static Hashtable pending(PacketQueue queue) {
        return queue.pending;
    }

    static OutputStream connection(PacketQueue queue) {
        return queue.output;
    }

    static void send(PacketQueue queue, OutputStream output, byte[] packet) throws IOException {
        output.write(packet);
        output.flush();
    }
}
