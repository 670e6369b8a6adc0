/*
 * State whose thread, begun by start2 after the driving screen is shown, wakes once per sample
 * interval until finished: it stores the time since its previous pass in SpeedTracker, adds that
 * to active time while tracking is active, and notifies the listener. stop ends and joins the
 * thread, then stops location and returns the midlet to its initial status.
 */
package somo.phone.core;

import unnamed.LocationService;
import unnamed.Settings;
import unnamed.SpeedTracker;

final class ConnectingState
	extends State
	implements Runnable
{
	private final VeloComputerMidlet midlet;
	private Thread thread;

	public ConnectingState(VeloComputerMidlet midlet, StateListener listener)
	{
		super(listener);

		this.midlet = midlet;

		thread = new Thread(this);
	}

	public void run()
	{
		while(!isFinished())
		{
			// A start time of 0 means no earlier pass, so the first pass stores no elapsed time.
			if(VeloComputerMidlet.getStartTime(midlet) != 0L)
			{
				SpeedTracker.setTime(System.currentTimeMillis() - VeloComputerMidlet.getStartTime(midlet));
			}
			VeloComputerMidlet.setStartTime(midlet, System.currentTimeMillis());
			if(SpeedTracker.isActive())
			{
				SpeedTracker.addActiveTime(SpeedTracker.getTime());
			}
			notifyListener();

			try
			{
				Thread.sleep(Settings.getSampleInterval());
			}
			catch(InterruptedException ignored)
			{
			}
		}
	}

	public void stop()
	{
		// Marked finished first, so the interrupted loop sees it and ends at once.
		finish(true);
		thread.interrupt();
		try
		{
			thread.join();
		}
		catch(InterruptedException ignored)
		{
		}
		thread = null;

		VeloComputerMidlet.ignoreEvent(midlet);
		LocationService.getInstance().stop();
		midlet.setStatus(VeloComputerMidlet.STATUS_INITIAL);
		VeloComputerMidlet.refreshScreen(midlet);
	}

	public void onMessage(String msg)
	{
	}

	public void start2()
	{
		midlet.display(VeloComputerMidlet.fetchDrivingScreen(midlet, false));
		thread.start();
	}
}
