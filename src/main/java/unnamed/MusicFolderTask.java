/*
 * Runs one of five FileBrowser operations, chosen by the action code given to the constructor,
 * when execute is called. Action 2 loads the roots and then tries to open the platform music
 * directory read-only and show it. If the property is absent, it shows the root list instead. If
 * opening the directory fails, it reports the exception and then shows the root list. Action 4
 * alone uses the path; any code outside 1 to 5 does nothing.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class MusicFolderTask {

	private final String path;
	private final int action;
	private final FileBrowser owner;

	MusicFolderTask(FileBrowser owner, int action) {
		// Path is null here; only the action selects the behaviour.
		this(owner, action, null);
	}

	/** The path names the folder that action 4 creates. */
	MusicFolderTask(FileBrowser owner, int action, String path) {
		this.owner = owner;
		this.path = path;
		this.action = action;
	}

	public final void execute() {
		switch (this.action) {
		case 1:
			FileBrowser.requestNewFolder(this.owner);
			return;
		case 2:
			String musicDir = System.getProperty("fileconn.dir.music");
			// Roots are loaded before the music folder is tried, so both fallback branches below
			// can call showRootList.
			FileBrowser.loadRoots(this.owner);
			if (musicDir != null) {
				try {
					FileBrowser.setConnection(this.owner,
							(FileConnection) Connector.open(musicDir, Connector.READ));
					FileBrowser.refreshFolder(this.owner);
				} catch (Exception ex) {
					FileBrowser.getListener(this.owner).showException(ex);
					FileBrowser.showRootList(this.owner);
				}
			} else {
				FileBrowser.showRootList(this.owner);
			}

			return;
		case 3:
			FileBrowser.openSelected(this.owner);
			return;
		case 4:
			FileBrowser.createFolder(this.owner, this.path);
			return;
		case 5:
			FileBrowser.selectFolder(this.owner);
		// Case 5 falls through to default, which only returns.
		default:
			return;
		}
	}
}
