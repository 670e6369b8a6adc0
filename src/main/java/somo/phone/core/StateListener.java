package somo.phone.core;

/**
 * Called on the thread that runs the state, e.g. the ConnectingState loop, not necessarily the UI
 * thread.
 */
public interface StateListener
{
    /**
     * Notifies listeners on update of the given state.
     */
    public void update(State state);
}
