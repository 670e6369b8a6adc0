/*
 * Holds the process-wide settings in static fields, with helpers that convert and format speed,
 * distance, time and battery values for display. unitSystem 0 means metric. Any other value makes
 * the speed converters use the factor 0.62137 and makes distances show in feet and miles. A few
 * fields are volatile, but no accessor synchronizes. resetDefaults restores only part of the
 * fields, and setLowBatteryMinutes derives lowBatteryLevel from other fields, so the results of
 * both depend on the order of calls.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Settings {

	/**
	 * These initial values match the ones resetDefaults writes, so a change to one needs the same
	 * change in the other.
	 */
	private static float idleSpeed = 2.0F;
	private static float minDelta = 0.1F;
	private static float maxDelta = 0.2F;
	private static float sprintRatio = 1.5F;
	private static int sleepTime = 10000;
	/**
	 * setDescentLimit keeps this value zero or negative.
	 */
	private static float descentLimit = -1.9F;
	private static SpeedThresholds profile = SpeedThresholds
			.defaultThresholds();
	private static CadenceZones cadenceZones = CadenceZones.createDefault();
	private static byte unitSystem = 0;
	/**
	 * setWheelCircumference stores -1 when given 0.
	 */
	private static int wheelCircumference = 660;
	private static float calibrationDistance = 10.97F;
	private static int sampleInterval = 500;
	/**
	 * This field is public and can be written directly, without a setter.
	 */
	public static float smoothing = 0.5F;
	private static volatile boolean soundOn = true;
	private static volatile boolean gpsEnabled = true;
	private static volatile boolean running = true;
	private static volatile int refreshHz = 10;
	private static volatile int maxRetries = 12;
	private static byte resolution = 0;
	private static String mediaFolder = null;
	private static boolean folderAsked = false;
	private static boolean logOn = true;
	private static boolean showMaxSpeed = false;
	private static int distanceInterval = 10000;
	private static int speedInterval = 300000;
	private static int maxHeartRate = 130;
	private static int cadenceWindow = 32;
	private static int lowBatteryLevel = 3500;
	private static int lowBatteryMinutes = 20;
	/**
	 * Stays null until setHardwareProfile is called.
	 */
	private static somo.phone.core.Flags hardwareProfile;
	/**
	 * SourceSettingsForm writes 1 for Sensor, 2 for GPS and 0 for None.
	 */
	private static byte sourceType = 2;
	private static boolean gpsTracking = true;
	/**
	 * GaugeScreen treats 1 as the night theme and every other value as day.
	 */
	private static byte theme = 0;
	private static boolean gpsOnly = false;
	private static boolean demoMode = false;

	public static boolean getDemoMode() {
		return demoMode;
	}

	public static void setDemoMode(boolean demoMode) {
		Settings.demoMode = demoMode;
	}

	/**
	 * Restores only the fields listed here. Theme, source type, tracking, GPS-only, demo mode,
	 * the folder-asked flag, battery and cadence values keep their current values.
	 */
	public static void resetDefaults() {
		idleSpeed = 2.0F;
		minDelta = 0.1F;
		maxDelta = 0.2F;
		sprintRatio = 1.5F;
		sleepTime = 10000;
		descentLimit = -1.9F;
		profile = SpeedThresholds.defaultThresholds();
		unitSystem = 0;
		wheelCircumference = 660;
		calibrationDistance = 10.97F;
		sampleInterval = 500;
		smoothing = 0.5F;
		soundOn = true;
		resolution = 0;
		mediaFolder = null;
		logOn = true;
		showMaxSpeed = false;
		distanceInterval = 10000;
		speedInterval = 300000;
	}

	public static final float lerp(float first, float second, float weight) {
		// A weight of 1 returns first and a weight of 0 returns second. For example, lerp(10, 20,
		// 0.25) gives 2.5 + 15 = 17.5.
		return first * weight + second * (1.0F - weight);
	}

	public static float getIdleSpeed() {
		return idleSpeed;
	}

	public static float getSprintRatio() {
		return sprintRatio;
	}

	public static int getSleepTime() {
		return sleepTime;
	}

	public static float getDescentLimit() {
		return descentLimit;
	}

	public static void setIdleSpeed(float speed) {
		idleSpeed = speed;
	}

	public static void setSprintRatio(float ratio) {
		sprintRatio = ratio;
	}

	public static void setSleepTime(int time) {
		sleepTime = time;
	}

	// The limit is always stored as a negative value.
	public static void setDescentLimit(float limit) {
		if (limit > 0.0F) {
			// A positive limit is negated, so 1.9 becomes -1.9. Zero and negative values are
			// stored as given.
			descentLimit = -limit;
		} else {
			descentLimit = limit;
		}

	}

	public static final float toDisplaySpeed(float speed) {
		// Imperial speeds are scaled by 0.62137, so 20 becomes about 12.43. fromDisplaySpeed
		// divides by the same factor to reverse it.
		return unitSystem == 0 ? speed : speed * 0.62137F;
	}

	public static final float fromDisplaySpeed(float speed) {
		return unitSystem == 0 ? speed : speed / 0.62137F;
	}

	public static final String formatTime(long millis) {
		if (millis <= 0L) {
			return "00:00:00.0";
		} else {
			Date date = new Date(millis);
			Calendar calendar;
			(calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")))
					.setTime(date);
			String hours;
			if ((hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))).length() < 2) {
				hours = new StringBuffer().append("0").append(hours).toString();
			}

			String minutes;
			if ((minutes = String.valueOf(calendar.get(Calendar.MINUTE))).length() < 2) {
				minutes = new StringBuffer().append("0").append(minutes).toString();
			}

			String seconds;
			if ((seconds = String.valueOf(calendar.get(Calendar.SECOND))).length() < 2) {
				seconds = new StringBuffer().append("0").append(seconds).toString();
			}

			// The milliseconds are cut down to one unpadded digit from 0 to 9, so 450 ms gives
			// "4".
			String tenths = String.valueOf((int) Math.floor(calendar
					.get(Calendar.MILLISECOND) / 100));
			return new StringBuffer().append(hours).append(":").append(minutes)
					.append(":").append(seconds).append(".").append(tenths)
					.toString();
		}
	}

	public static final String formatOneDecimal(float value) {
		String text;
		// truncate returns "0" for values near zero, and this turns it into "0.0". Any text that
		// already has a dot is returned unchanged.
		return (text = truncate(value, 1)).indexOf(".") < 0 ? new StringBuffer()
				.append(text).append(".0").toString() : text;
	}

	public static final String firstDecimal(float value, int digits) {
		// The digits argument is not read. The result is the first character after the dot in the
		// float's text, so 3.75 gives "7", and text with no dot gives "0".
		String text = String.valueOf(value);
		int dot = text.indexOf(".");
		if (dot < 0) {
			return "0";
		} else {
			return text.length() <= dot + 1 + 1 ? text.substring(dot + 1, text
					.length()) : text.substring(dot + 1, dot + 1 + 1);
		}
	}

	public static final String truncate(float value, int decimals) {
		// Any magnitude below 0.001 becomes "0".
		if (value < 0.001F && value > -0.001F) {
			return "0";
		} else {
			int dot;
			if ((dot = (String.valueOf(value)).indexOf(".")) < 0) {
				return String.valueOf(value); 
			}  else if (String.valueOf(value).length() <= dot + decimals + 1) {
				return String.valueOf(value); 
			} else {
				// Cuts the float's text and does not round it, so 2.99 with one decimal gives
				// "2.9".
				return String.valueOf(value).substring(0, dot + decimals + 1);
			}
		}
	}

	public static byte getTheme() {
		return theme;
	}

	public static void setTheme(byte newTheme) {
		theme = newTheme;
	}

	public static boolean getGpsOnly() {
		return gpsOnly;
	}

	public static void setGpsOnly(boolean enabled) {
		gpsOnly = enabled;
	}

	public static final CodedName formatDistance(float meters, boolean allowLargeUnit) {
		if (unitSystem == 0) {
			// In metric, 1000 m or more with allowLargeUnit gives kilometres to three decimals
			// with code 1; otherwise the result is metres to one decimal with code 0.
			return !(meters < 1000.0F) && allowLargeUnit ? new CodedName(
					truncate(0.001F * meters, 3), (byte) 1)
					: new CodedName(formatOneDecimal(meters), (byte) 0);
		} else {
			float miles;
			// In imperial, 1 mile or more with allowLargeUnit gives miles with code 4; otherwise
			// the result is feet with code 2. For example, 1000 m is 0.62137 mi, which gives about
			// 3280.8 ft.
			return !((miles = meters * 0.62137F / 1000.0F) < 1.0F) && allowLargeUnit ? new CodedName(
					truncate(miles, 3), (byte) 4)
					: new CodedName(formatOneDecimal(5280.0F * miles), (byte) 2);
		}
	}

	public static final String formatDistanceValue(float meters) {
		if (unitSystem == 0) {
			// Always uses the large unit, kilometres or miles, to one decimal, and returns no unit
			// code.
			return formatOneDecimal(0.001F * meters);
		} else {
			return formatOneDecimal(meters * 0.62137F / 1000.0F);
		}
	}

	public static final String formatSpeed(float speed) {
		// Both branches give the same result, because toDisplaySpeed already checks unitSystem.
		return unitSystem == 0 ? formatOneDecimal(speed) : formatOneDecimal(toDisplaySpeed(speed));
	}

	// Maps a reading of 3300..4200 to 0..100 percent.
	public static String getBatteryPercent() {
		if (SpeedTracker.getBatteryLevel() <= 0) {
			return "N/A";
		} else {
			int percent;
			// For example, a level of 3750 gives 100 * 450 / 900 = 50, shown as "50%". Results
			// outside 0 to 100 are clamped.
			if ((percent = 100 * (SpeedTracker.getBatteryLevel() - 3300) / 900) > 100) {
				percent = 100;
			}

			if (percent < 0) {
				percent = 0;
			}

			return new StringBuffer().append(percent).append("%").toString();
		}
	}

	public static void setLowBatteryMinutes(int minutes) {
		lowBatteryMinutes = minutes;
		// Uses the current maxHeartRate and cadenceWindow, so set those first; changing them later
		// does not update lowBatteryLevel. With defaults, 20 * 900 * 32 / 7800 = 73 in integer
		// math, giving 3373. A maxHeartRate of 0 throws ArithmeticException.
		lowBatteryLevel = minutes * 900 * cadenceWindow / (60 * maxHeartRate)
				+ 3300;
	}

	public static int getLowBatteryMinutes() {
		return lowBatteryMinutes;
	}

	public static byte getUnitSystem() {
		return unitSystem;
	}

	public static void setUnitSystem(byte system) {
		unitSystem = system;
	}

	public static int getWheelCircumference() {
		return wheelCircumference;
	}

	public static void setWheelCircumference(int circumference) {
		if (circumference == 0) {
			// A circumference of 0 is stored as -1, so the stored value is never 0.
			wheelCircumference = -1;
		} else {
			wheelCircumference = circumference;
		}

	}

	public static float getCalibrationDistance() {
		return calibrationDistance;
	}

	public static void setCalibrationDistance(float distance) {
		calibrationDistance = distance;
	}

	public static int getDistanceInterval() {
		return distanceInterval;
	}

	public static int getSampleInterval() {
		return sampleInterval;
	}

	public static void setSampleInterval(int interval) {
		sampleInterval = interval;
	}

	public static boolean getSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean enabled) {
		soundOn = enabled;
	}

	public static byte getResolution() {
		return resolution;
	}

	public static void setResolution(byte value) {
		resolution = value;
	}

	public static String getMediaFolder() {
		return mediaFolder;
	}

	public static void setMediaFolder(String folder) {
		mediaFolder = folder;
	}

	public static boolean getLogOn() {
		return logOn;
	}

	public static void setLogOn(boolean enabled) {
		logOn = enabled;
	}

	public static boolean getShowMaxSpeed() {
		return showMaxSpeed;
	}

	public static void setShowMaxSpeed(boolean show) {
		showMaxSpeed = show;
	}

	public static float getMinDelta() {
		return minDelta;
	}

	public static void setMinDelta(float delta) {
		minDelta = delta;
	}

	public static float getMaxDelta() {
		return maxDelta;
	}

	public static void setMaxDelta(float delta) {
		maxDelta = delta;
	}

	public static SpeedThresholds getProfile() {
		return profile;
	}

	public static void setProfile(SpeedThresholds thresholds) {
		profile = thresholds;
	}

	public static CadenceZones getCadenceZones() {
		return cadenceZones;
	}

	public static void setCadenceZones(CadenceZones zones) {
		cadenceZones = zones;
	}

	public static int getSpeedInterval() {
		return speedInterval;
	}

	public static void setMaxHeartRate(int rate) {
		maxHeartRate = rate;
	}

	public static void setCadenceWindow(int window) {
		cadenceWindow = window;
	}

	public static int getLowBatteryLevel() {
		return lowBatteryLevel;
	}

	public static boolean getFolderAsked() {
		return folderAsked;
	}

	public static void setFolderAsked(boolean value) {
		folderAsked = value;
	}

	public static somo.phone.core.Flags getHardwareProfile() {
		return hardwareProfile;
	}

	/**
	 * Replaces the previous hardware profile.
	 */
	public static void setHardwareProfile(String flags) {
		// Parses the string into a new Flags object on every call.
		hardwareProfile = new somo.phone.core.Flags(flags);
	}

	public static byte getSourceType() {
		return sourceType;
	}

	public static boolean setSourceType(byte type) {
		// Returns true only when the stored type actually changes, which lets callers skip saving
		// and the observer-mode popup.
		boolean changed = sourceType != type;
		sourceType = type;
		return changed;
	}

	public static boolean getGpsTracking() {
		return gpsTracking;
	}

	public static void setGpsTracking(boolean enabled) {
		gpsTracking = enabled;
	}
}
