/*
 * Base for the midlet's states: holds the listener that notifyListener updates and a finished flag
 * that finish sets and nothing clears; subclasses supply start2, stop and onMessage.
 */
package somo.phone.core;

public abstract class State
{
    private StateListener listener;
    private boolean finished = false;

    public State(StateListener listener)
    {
        this.listener = listener;
    }

    public final void notifyListener()
    {
        listener.update(this);
    }

    public abstract void start2();

    public abstract void stop();

    public abstract void onMessage(String msg);

    public final boolean isFinished()
    {
        return finished;
    }

    public final void finish(boolean exit)
    {
        finished = true;
    }
}
