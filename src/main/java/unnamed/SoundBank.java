package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Maps each sound name to the first file in the directory whose extension is known.
 */
public final class SoundBank {

	private final Hashtable entries;
	private final String basePath;
	
	/**
	 * Constructs the sound bank and looks up the sample files in the given location.
	 * @param sampleResource - input URL of the samples, 
	 * should end with a slash
	 */
	public SoundBank(String sampleResource) throws Exception {
		// File names are appended directly, so the path must end with a slash.
		basePath = sampleResource;
		entries = new Hashtable();
		FileConnection connection = null;
		try {
			connection = (FileConnection) Connector.open(sampleResource, Connector.READ);
			// A name with no usable file gets the placeholder from pickSound, and getSound returns
			// null for it.
			entries.put("sleep", pickSound(connection.list("sleep*", true)));
			entries.put("idle", pickSound(connection.list("idle*", true)));
			entries.put("accelerate", pickSound(connection.list("accelerate*", true)));
			entries.put("decelerate", pickSound(connection.list("decelerate*", true)));
			entries.put("start", pickSound(connection.list("start*", true)));
			// Coasting and cadence entries are numbered from 1, up to the zone count and the
			// sensor count.
			for (int i=0; i<Settings.getProfile().getZoneCount(); i++)
				entries.put("coasting"+(i+1), pickSound(connection.list(
						"coasting"+(i+1)+"*", true)));
			for (int i=0; i<Settings.getCadenceZones().getZoneCount(); i++)
				entries.put("cadence"+(i+1), pickSound(connection.list(
						"cadence"+(i+1)+"*", true)));
		} catch (Exception e) {
			// The message records how many entries were loaded before the failure.
			throw new Exception("fileMap.size()="+entries.size()+"-"+e.getMessage());
		} finally {
			try {
				// If open failed, connection is null and the resulting exception is swallowed
				// here.
				connection.close();
			} catch (Exception _e) {
			}
		}
	}

	/**
	 * Returns the sound with requested name
	 * @param name sound name
	 * @return
	 */
	public final Player getSound(String name) throws IOException, MediaException {
		AudioFormat format = (AudioFormat) entries.get(name);
		if (!(format==null || format.getName()==null || format.getName().equalsIgnoreCase("null"))) {
			String fileName = format.getName();
			InputStream creator = null;
    		// A null or "/" base reads from the application's resources. Anything else is opened
    		// as a Connector URL.
    		if (basePath==null || basePath.equals("/")) {
    			creator = getClass().getResourceAsStream(basePath+fileName);
    		} else {
    			creator = Connector.openInputStream(basePath+fileName); 
    		}
			if (creator!=null) {
				Player player = null;
				try {
					player = Manager.createPlayer(creator, format.getMimeType());
				} finally {
					// A player owns the stream; without one it is closed here.
					if (player == null) creator.close();
				}
				return player;
			} else {
				throw new IOException();
			}
		}
		return null;
	}

	/**
	 * Returns AudioFormat for the first file with a known extension.
	 * 
	 * @param availableFormats - enumeration of names of available sound files.
	 * @return
	 */
	private static AudioFormat pickSound(Enumeration availableFormats) {
		String result = null;
		while (availableFormats.hasMoreElements()) {
			String fullId = (String) availableFormats.nextElement();
			int i;
			if ((i = fullId.indexOf("."))>0 && i<fullId.length()) {
				// The extension is the text after the last dot. The first listed file with a known
				// extension wins.
				result = fullId.substring(fullId.lastIndexOf(".".charAt(0))+1, fullId.length());
				for (byte entry=0; entry<AudioFormat.extensions.length; entry++) {
					if (AudioFormat.extensions[entry].equalsIgnoreCase(result)) {
						return new AudioFormat(fullId, entry);
					}
				}
			}
		}
    	// Placeholder that getSound treats as no sound.
    	return new AudioFormat("null", (byte) 0);
	}

}
