/*
 * Wraps one looping Player for the sound whose index is given, loaded by name from the SoundBank.
 * The player is null when the bank has no file for it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundPlayer {
	private Player player;
	private int index;
	private SoundManager listener;
	private final SoundBank soundBank;

	public SoundPlayer(SoundManager soundManager, int id, SoundBank soundBank) throws IOException, MediaException {
		this.soundBank = soundBank;
		listener = soundManager;
		index = id;
		player = this.soundBank.getSound(SoundManager.nameFor(index));
		// No sound file for this index: the wrapper stays empty and getPlayer returns null.
		if (player==null) return;
		player.realize();
		// A loop count of -1 repeats the sound until it is stopped.
		player.setLoopCount(-1);
	}

	public final Player getPlayer() {
		return player;
	}
	
	public final void release() {
		try {
			if (player == null) return;
			// Skips closing a player that is already closed. Any failure is reported to the
			// SoundManager.
			if (player.getState()!=Player.CLOSED) {
				player.close();
			}
			player = null;
		} catch (Exception e) {
			listener.handleError(e);
		}
	}
	
	public final int getIndex() {
		return index;
	}

}
