package unnamed;

import java.util.Vector;

/**
 * Runs posted tasks one at a time, in posting order, on a thread started by the constructor. An
 * exception thrown by a task is discarded.
 */
final class TaskQueue implements Runnable
{
	private final Vector queue = new Vector();
	private volatile boolean running = true;
	
	TaskQueue()
	{
		new Thread(this).start();
	}

	final void post(final MusicFolderTask task)
	{
		queue.addElement(task);
		synchronized (this)
		{
			notify();
		}
	}

	public final void run()
	{
		while(running)
		{
			while (queue.size() > 0)
			{
				try
				{
					((MusicFolderTask) queue.firstElement()).execute();
				} catch (Exception e)
				{
				}
				// The task is removed only after it finishes, so firstElement keeps returning it
				// while it runs.
				queue.removeElementAt(0);
			}
			synchronized (this)
			{
				try
				{
					// only sleep if nothing was posted since the queue was drained
					if (queue.size() == 0)
					{
						wait();
					}
				} catch (InterruptedException e)
				{
					// wait was interrupted
				}
			}
		}
	}

}
