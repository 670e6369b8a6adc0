package unnamed;

/**
 * Signals that the sound players could not be loaded.
 */
public final class PlayerException extends Exception {
}
