package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Every constructor registers itself as the instance that logSampleToActive writes to, so the most
 * recently constructed log wins.
 */
public final class FileLog implements DebugLog {
	private FileConnection connection = null;
	private OutputStream outputStream = null;
	private boolean open = false;
	private String filePath = null;
	private String directory = null;
	private String namePrefix = null;
	private static FileLog instance = null;

	public FileLog() {
		FileLog.instance = this;
	}

	public FileLog(String directory, String namePrefix) {
		this.directory = directory;
		this.namePrefix = namePrefix;
		FileLog.instance = this;
	}

	public final synchronized void startLogWithHeader(String extendedHeader) {
		// With neither a media folder nor a directory, no path can be built, so no log is started.
		if (Settings.getMediaFolder() == null && directory == null) return;
		// Starting a new log closes any file that is still open.
		if (connection != null || outputStream != null) closeLog();
		String baseName = namePrefix;
		// declare variables
		final String defaultExtension = "csv";
		// build date part
		Calendar t = Calendar.getInstance();
		// The suffix is yyMMddHHmmss, then the lap count, then ".csv". Each field is
		// zero-padded to two digits, so month 3 gives "03".
		StringBuffer result = new StringBuffer(16);
		int p=0, i = t.get(Calendar.YEAR);
		String yearStr = String.valueOf(i);
		if (yearStr.length()>2) {
			result.append(yearStr.substring(yearStr.length() - 2));
		} else {
			result.append(yearStr);
		}
		if ((i=t.get(Calendar.MONTH)+1) < 10) result.append("0");
		result.append(i);
		if ((i=t.get(Calendar.DAY_OF_MONTH)) < 10) result.append("0");
		result.append(i);
		if ((i=t.get(Calendar.HOUR_OF_DAY)) < 10) result.append("0");
		result.append(i);
		if ((i=t.get(Calendar.MINUTE)) < 10) result.append("0");
		result.append(i);
		if ((i=t.get(Calendar.SECOND)) < 10) result.append("0");
		result.append(i);
		// The lap count is padded to at least two digits but never cut, so 7 gives "07" and 123
		// gives "123".
		if ((p=SpeedTracker.getLapCount()) < 10) result.append("0");
		result.append(p);
		result.append(".");
		result.append(defaultExtension);
		// build file name
		if (baseName == null) baseName = "";
		String fileName = null;
		if (this.directory != null) {
			fileName = this.directory + baseName;
		} else {
			fileName = Settings.getMediaFolder() + baseName;
		}
		// No separator is inserted, so the directory or media folder must already end with one and
		// form a file URL for Connector.
		filePath = fileName+result.toString();
		connection = createConnection(filePath);
		if (connection != null) {
			try {
				outputStream = connection.openOutputStream();
				// open becomes true only once a stream exists. logSample and write ignore
				// calls until then.
				open = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (open) {
			try {
				if (extendedHeader == null) {
					// These eight columns plus the trailing comma are the row layout that
					// logSample writes.
					extendedHeader = "Time (ms), Distance (m), Speed (km/h), " +
							"Acceleration (kmh/s), Cadence (rpm), Latitude, " +
							"Longitude, Altitude(m),\r\n";
				}
				outputStream.write(extendedHeader.getBytes());
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final synchronized void startLog() {
		startLogWithHeader(null);
	}

	/**
	 * Opens the file and creates it if missing. On any failure it closes the current log and the
	 * opened file, and returns null.
	 */
	private FileConnection createConnection(String url) {
		FileConnection result = null;
		try {
			result = (FileConnection) Connector.open(url, Connector.READ_WRITE);
			if (result == null) {
				System.out.println("FileLog.createConnection("+url+"): connection NULL");
				return result;
			}
			if (!result.exists()) result.create();
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("URL="+url);
			closeLog();
			// The connection opened here is not the field closeLog closes.
			try {
				if (result != null) result.close();
			} catch (IOException ce) {
			}
			return null;
		}
		return result;
	}

	/**
	 * Flush and close failures are caught separately, so the connection is still closed. The log
	 * always ends up not open.
	 */
	public final synchronized void closeLog() {
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection = null;
		}
		open = false;
	}

	/**
	 * The path is kept while a log is open and cleared only after it is closed.
	 */
	public final void resetPath() {
		if (!open) filePath = null;
	}

	/**
	 * Logs a sample into the most recently created log. If there is none then does nothing.
	 */
	public static void logSampleToActive() {
		if (instance==null) return;
		instance.logSample();
	}

	/**
	 * Both branches below produce the same number of fields, so every row lines up with the
	 * header's columns.
	 */
	public final synchronized void logSample() {
		if (!open) return;
		StringBuffer result = new StringBuffer();
		result.append(SpeedTracker.getTime());
		result.append(","); // distance
		// Distance, speed and acceleration are filled only for source type 1, or for type 2 while
		// GPS has a fix, and only at alert level 0.
		if ((Settings.getSourceType()==1 ||
				(Settings.getSourceType()==2 && LocationService.hasFix())) && SpeedTracker.getAlertLevel()==0) {
			// a non-positive distance is left empty while moving
			if (SpeedTracker.getDistance()<=0 && SpeedTracker.getSpeed()>=Settings.getIdleSpeed()) {
			} else {
				result.append(SpeedTracker.getDistance());
			}
			result.append(","); //speed
			result.append(SpeedTracker.getSpeed());
			result.append(","); // acceleration
			result.append(SpeedTracker.getAcceleration()); // acceleration
		} else {
			// These stand in for the empty distance, speed and acceleration columns.
			result.append(",");
			result.append(",");
		}
		result.append(",");
		result.append(","); // cadence
		// GPS
		if (Settings.getGpsTracking() && SpeedTracker.getGpsFix().isValid()) {
			result.append(SpeedTracker.getGpsFix().toString());
		} else {
			// Three empty GPS columns keep the row aligned when no valid fix is available.
			result.append(",,");
		}
		result.append(",");
		result.append("\r\n");
		write(result.toString());
	}

	/**
	 * Each line is flushed at once. A write failure closes the log, so later lines are dropped
	 * until a log is started again.
	 */
	public final synchronized void write(String text) {
		if (!open) return;
		try {
			outputStream.write(text.getBytes());
			outputStream.flush();
			System.out.println("LOG Written:"+text);
		} catch (IOException e) {
			e.printStackTrace();
			closeLog();
		}
	}

}
