/*
 * Keeps a single one-shot PollTask scheduled and records when the run began. The delay depends on
 * whether onMessage has replaced the start text.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import somo.phone.core.State;
import somo.phone.core.StateListener;

final class TrialTimer extends State
{

	private Timer timer;
	private TimerTask timerTask;
	private long startTime;

	private String startText="Please, login to www.rideapp.example and go to Downloads to purchase a full unlocked version.";
	private String message = startText;
	TrialTimer(StateListener stateListener)
	{
		super(stateListener);
		startTime = System.currentTimeMillis();
	}

	public final void start2()
	{
		startTime = System.currentTimeMillis();
		scheduleTask();
	}
	
	public final void stop()
	{
		// Both fields are set back to null, so calling stop again does nothing.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
	}

	public final void onMessage(final String msg)
	{
		message=msg;
	}

	final void scheduleTask()
	{
		timerTask = new PollTask(this);
		timer = new Timer();
		// The strings are compared by content: the delay is five minutes while the start text is
		// still in place, and ten seconds after onMessage has replaced it.
		final long polltime = message.equals(startText)?5 * 60 * 1000: 10000; // 5 minutes
		timer.schedule(timerTask, polltime);
	}

}
