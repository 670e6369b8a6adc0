/*
 * Pairs a name with an index into a fixed MIME-type table, where index 0, 1 or 2 selects
 * audio/mpeg, audio/amr or audio/wav.
 */
package unnamed;

final class AudioFormat {

	static final String[] extensions = new String[] { "mp3", "amr", "wav" };
	private static String[] mimeTypes = new String[] { "audio/mpeg",
			"audio/amr", "audio/wav" };

	private String name;
	private byte formatIndex;

	AudioFormat(String name, byte formatIndex) {
		this.name = name;
		this.formatIndex = formatIndex;
	}

	final String getName() {
		return this.name;
	}

	final String getMimeType() {
		// Any index other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException.
		return mimeTypes[this.formatIndex];
	}
}
