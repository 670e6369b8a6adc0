/*
 * Runs a background loop that sends queued packets for a PacketQueue until that queue reports it
 * has stopped. On each pass it holds the pending table's lock and sends one entry. The entry is
 * removed only when the send succeeds; a failed send calls abort and leaves the entry in place.
 * When the table is empty the loop waits on that lock without a timeout, so whatever adds packets
 * must notify it.
 */
package unnamed;

import java.util.Enumeration;

final class QueueWorker implements Runnable {

	private final PacketQueue owner;

	QueueWorker(PacketQueue owner, PacketQueue outer) {
		this.owner = owner;
	}

	public final void run() {
		while (!PacketQueue.isStopped(this.owner)) {
			synchronized (PacketQueue.pending(this.owner)) {
				Enumeration keys;
				if ((keys = PacketQueue.pending(this.owner).keys())
						.hasMoreElements()) {
					Integer key = (Integer) keys.nextElement();
					byte[] packet = (byte[]) PacketQueue.pending(
							this.owner).get(key);

					try {
						PacketQueue.send(this.owner, PacketQueue
								.connection(this.owner), packet);
						PacketQueue.pending(this.owner).remove(key);
					} catch (Exception e) {
						this.owner.abort();
					}
				}

				if (PacketQueue.pending(this.owner).isEmpty()) {
					try {
						PacketQueue.pending(this.owner).wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}

	}
}
