package unnamed;

/**
 * Receives the debug lines of the connection handlers.
 */
public interface DebugLog {

    void write(String text);
}
