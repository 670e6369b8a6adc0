/*
 * Wraps a PacketQueue for one sensor url. send numbers each outgoing text and hands its bytes to
 * the queue, while open, close, onReceive and reportConnectFailure turn link events into
 * StatusListener calls. Each step is written to the DebugLog. The queue starts in the constructor,
 * and disconnect stops it.
 */
package unnamed;

/**
 * Connection handler for the sensor: sends messages and forwards received messages and connection events to the listener.
 */
public final class SensorConnection {
    private final StatusListener listener;
    private final DebugLog log;
    private PacketQueue link;
    /**
     * Starts at 1 and grows by one on every send call, including calls that fail.
     */
    private int nextId = 1;

    public SensorConnection(StatusListener listener, DebugLog log, String url, int n) {
        this.listener = listener;
        this.log = log;
        log.write(new StringBuffer().append("Create new connection handler: url = ").append(url).toString());
        this.link = new PacketQueue(this, url, 0, log);
        this.link.start();
    }

    /**
     * Returns the id even when the queue rejects the message; the failure is reported through
     * linkFailed instead.
     */
    public final Integer send(String string) {
        Integer n = new Integer(this.nextId++);
        try {
            // getBytes uses the platform default encoding, the same one onReceive uses to decode.
            this.link.send(n, string.getBytes());
            this.log.write(new StringBuffer().append("[sending (").append(n).append(")]:'").append(string).append("'\n\r").toString());
        }
        catch (IllegalArgumentException e) {
            String string2 = new StringBuffer().append("IllegalArgumentException while trying to send a message: ").append(e.toString()).toString();
            this.log.write(string2);
            this.listener.linkFailed(string2);
        }
        return n;
    }

    public final void open() {
        this.log.write("Open connection");
        this.listener.linkOpened();
    }

    public final void reportConnectFailure() {
        this.listener.linkFailed("Cannot connect to the sensor.\nMake sure the sensor is turned on.");
    }

    public final void onReceive(byte[] byArray) {
        // Decoded with the platform default encoding and passed on as a message.
        String string = new String(byArray);
        this.log.write(new StringBuffer().append("Receive Message: ").append(string).toString());
        this.listener.messageReceived(string);
    }

    public final void close() {
        this.log.write("Close connection");
        this.listener.linkClosed();
    }

    public final void disconnect() {
        this.link.stop();
    }
}
