/*
 * Reads a classpath resource into a String with the platform default encoding, through a singleton
 * created on first use. The buffer is sized by available() and filled by one read call. On
 * IOException, null is returned.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {

	private static ResourceReader instance;

	private ResourceReader() {
	}

	public static ResourceReader getInstance() {
		if (instance == null) {
			instance = new ResourceReader();
		}
		return instance;
	}

	public final String readResource(String path) {
		String content = null;
		InputStream stream = null;
		try {
			byte[] buffer = new byte[(stream = getClass().getResourceAsStream(path)).available()];
			stream.read(buffer);
			content = new String(buffer);
			return content;
		} catch (IOException e) {

		} finally {
			try {
				// Any exception from close is caught and ignored here, including the one thrown
				// when the stream is null.
				stream.close();
			} catch (Exception e) {
			}
		}
		return content;
	}
}
