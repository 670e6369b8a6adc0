package unnamed;

/**
 * Receives the events of a sensor connection: opened, a message, a failure, closed.
 */
public interface StatusListener {

    /** The link is open. */
    void linkOpened();

    /** A message received from the sensor. */
    void messageReceived(String message);

    /** The link failed or could not open; the prompt is for the user. */
    void linkFailed(String prompt);

    /** The link is closed. */
    void linkClosed();
}
