/*
 * Holds all ride state in static fields shared by the whole program. These cover the latest sample
 * (speed, distance, time, acceleration), the trip totals (odometer, active distance and time,
 * maximum speed, climb, lap count) and the sensor status. onMessage decodes sensor text lines by
 * marker, while LocationReader writes through the setters and add methods. Totals grow only for
 * plausible samples, and active distance, time and maximum speed only while active is set.
 * resetTotals keeps the odometer, and resetAll clears it too.
 */
package unnamed;

/**
 * Central tracker for speed, distance, cadence and related ride data.
 * Parses the text messages received from the sensor and keeps the trip totals.
 */
public final class SpeedTracker {
    /**
     * onMessage takes the first marker in this order that occurs anywhere in the message, so "cr|"
     * at 15 wins over "c" at 16. Only indices 6, 10, 15, 17 and 18 have their own cases.
     */
    private static String[] markers = new String[]{"dt|", "ss|", "sr|", "ds|", "gs|", "ac|", "cp|", "hb|", "st|", "dr|", "se|", "cl|", "dp|", "a", "b", "cr|", "c", "q", "v"};
    private static float distance = 0.0f;
    private static float speed = 0.0f;
    private static float acceleration = 0.0f;
    private static long time = 0;
    /**
     * Starts from the configured wheel circumference and is replaced by each "se|" message.
     */
    private static int echoedRatio = Settings.getWheelCircumference();
    private static int messageType = 0;
    private static float previousSpeed = 0.0f;
    private static float previousAcceleration = 0.0f;
    private static boolean firstSample = true;
    private static float maxSpeed = 0.0f;
    private static volatile float odometer = 0.0f;
    private static float activeDistance = 0.0f;
    private static long activeTime = 0;
    private static boolean active = false;
    private static int batteryLevel = 0;
    private static GpsFix gpsFix = new GpsFix();
    private static byte lapCount = 0;
    private static float startAltitude = 0.0f;
    private static float climb = 0.0f;
    /**
     * Set by LocationReader to 1 when acceleration exceeds 50, which blocks active distance and
     * maximum speed there.
     */
    private static byte alertLevel = 0;

    public static float getAverageSpeed() {
        // Zero active time would divide by zero, so 0 is reported. For example, 1000 over 300000
        // gives 3600 × 1000 / 300000 = 12.
        if (activeTime == 0) {
            return 0.0f;
        }
        return 3600.0f * activeDistance / activeTime;
    }

    public static float getClimb() {
        if (active) {
            // The climb is recomputed only while active. Otherwise the value frozen by
            // setActive(false) is returned.
            climb = gpsFix.getAltitude() - startAltitude;
        }
        return climb;
    }

    public static void markStartAltitude() {
        // Climb is measured from this altitude, so it restarts at 0.
        startAltitude = gpsFix.getAltitude();
        climb = 0.0f;
    }

    public static float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Compares the current speed; updatePeakSpeed below compares a given value and is the one
     * onMessage uses.
     */
    public static void updateMaxSpeed() {
        if (maxSpeed < speed) {
            maxSpeed = speed;
        }
    }

    private static void updatePeakSpeed(float value) {
        if (maxSpeed < value) {
            maxSpeed = value;
        }
    }

    public static float getOdometer() {
        return odometer;
    }

    public static void setOdometer(float value) {
        odometer = value;
    }

    public static float getActiveDistance() {
        // A NaN or infinite total, as from a parsed "NaN" or "Infinity" field, reads as 0 but
        // stays in the field.
        if (Float.isNaN(activeDistance) || Float.isInfinite(activeDistance)) {
            return 0.0f;
        }
        return activeDistance;
    }

    public static long getActiveTime() {
        return activeTime;
    }

    public static void addActiveTime(long value) {
        activeTime += value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        if (!value) {
            // Freezes the climb before active is cleared, since getClimb only
            // recomputes while active.
            climb = SpeedTracker.getClimb();
        }
        // Starting during the first two laps (count 0 or 1) moves the start altitude to now.
        if (lapCount <= 1 && value) {
            startAltitude = gpsFix.getAltitude();
        }
        active = value;
    }

    public static void resetSpeeds() {
        // firstSample makes the next "cp|" sample start acceleration at 0 instead of smoothing
        // from old values.
        firstSample = true;
        previousSpeed = 0.0f;
        previousAcceleration = 0.0f;
        speed = 0.0f;
        acceleration = 0.0f;
    }

    /**
     * Clears the trip totals but not the odometer, the active flag or the current sample, and
     * moves the climb baseline to the present altitude.
     */
    public static void resetTotals() {
        maxSpeed = 0.0f;
        activeTime = 0;
        startAltitude = gpsFix.getAltitude();
        climb = 0.0f;
        activeDistance = 0.0f;
        lapCount = 0;
    }

    public static void resetAll() {
        SpeedTracker.resetSpeeds();
        SpeedTracker.resetTotals();
        active = false;
        odometer = 0.0f;
    }

    public static void addActiveDistance(float value) {
        activeDistance += value;
    }

    public static void addOdometer(float value) {
        odometer += value;
    }

    /**
     * Builds a "se|" line of the form that case 10 reads back: formatMarker(2100) gives
     * "se|2100>".
     */
    public static String formatMarker(int value) {
        return new StringBuffer().append(markers[10]).append(value).append(">").toString();
    }

    /** Parses the "|"-separated fields of a speed line: time, distance, speed, acceleration. */
    private static void parseSpeedLine(String message) {
        int end;
        // The fields run up to the first '>', or to the end when there is none or it is the first
        // character.
        if ((end = message.indexOf(">")) <= 0) {
            end = message.length();
        }
        if (message.indexOf(markers[15]) > -1) {
            String rest = message.substring(message.indexOf(markers[15]) + markers[15].length(), end);
            int field = 0;
            // Fields are split on '|' and counted from 1. Fields past the fourth are read and
            // ignored, and a missing field leaves the old value. An empty or non-numeric field
            // makes the parse throw NumberFormatException out of onMessage.
            while (rest.length() > 0) {
                String value;
                ++field;
                if (rest.indexOf("|") > -1) {
                    value = rest.substring(0, rest.indexOf("|"));
                    rest = rest.substring(rest.indexOf("|") + "|".length(), rest.length());
                } else {
                    value = new String(rest);
                    rest = "";
                }
                if (field == 1) {
                    time = Integer.parseInt(value);
                }
                if (field == 2) {
                    distance = Float.parseFloat(value);
                }
                if (field == 3) {
                    speed = Float.parseFloat(value);
                }
                if (field == 4) {
                    acceleration = Float.parseFloat(value);
                }
            }
        }
    }

    /** Parses the "|"-separated fields of a sensor line: battery level, cadence window, maximum heart rate. */
    private static void parseSensorLine(String message) {
        int end;
        if ((end = message.indexOf(">")) <= 0) {
            end = message.length();
        }
        if (message.indexOf(markers[18]) > -1) {
            // For example, "v12|3|180>" sets battery 12, cadence window 3 and maximum heart rate
            // 180.
            String rest = message.substring(message.indexOf(markers[18]) + markers[18].length(), end);
            int field = 0;
            while (rest.length() > 0) {
                String value;
                ++field;
                if (rest.indexOf("|") > -1) {
                    value = rest.substring(0, rest.indexOf("|"));
                    rest = rest.substring(rest.indexOf("|") + "|".length(), rest.length());
                } else {
                    value = new String(rest);
                    rest = "";
                }
                if (field == 1) {
                    batteryLevel = Integer.parseInt(value);
                }
                if (field == 2) {
                    Settings.setCadenceWindow(Integer.parseInt(value));
                }
                if (field == 3) {
                    Settings.setMaxHeartRate(Integer.parseInt(value));
                }
            }
        }
    }

    /**
     * synchronized, so two lines are never decoded at once; the setters that LocationReader uses
     * are not synchronized.
     */
    public static synchronized void onMessage(String message) {
        int found = -1;
        for (int k = 0; k < markers.length; ++k) {
            if (message.indexOf(markers[k]) > -1) {
                found = k;
                break;
            }
        }
        // Recorded even for markers that have no case, and -1 when no marker matches.
        messageType = found;
        switch (messageType) {
            case 6: {
                int end;
                if ((end = message.indexOf(">")) <= 0) {
                    end = message.length();
                }
                if (message.indexOf(markers[6]) > -1) {
                    // Fields are distance, then time: "cp|2|1000>" gives distance 2 and time 1000.
                    String rest = message.substring(message.indexOf(markers[6]) + markers[6].length(), end);
                    int field = 0;
                    while (rest.length() > 0) {
                        String value;
                        ++field;
                        if (rest.indexOf("|") > -1) {
                            value = rest.substring(0, rest.indexOf("|"));
                            rest = rest.substring(rest.indexOf("|") + "|".length(), rest.length());
                        } else {
                            value = new String(rest);
                            rest = "";
                        }
                        if (field == 1) {
                            distance = Float.parseFloat(value);
                        }
                        if (field == 2) {
                            time = Integer.parseInt(value);
                        }
                    }
                }
                // A sample over no time gives no speed and is ignored, like an implausible one, so
                // the speeds are not made infinite or NaN.
                if (time == 0) {
                    return;
                }
                previousSpeed = speed;
                // Example: distance 2 over time 1000 gives 7.2.
                speed = 3600.0f * distance / time;
                if (firstSample) {
                    acceleration = 0.0f;
                    previousAcceleration = 0.0f;
                    firstSample = false;
                } else {
                    previousAcceleration = acceleration;
                    // Exponential smoothing of the per-second speed change. With smoothing 0.5 and
                    // 18 to 20 over 1000 this gives 0.5 × 2 + 0.5 × previous. It runs before the
                    // plausibility check, so rejected samples still update speed and acceleration.
                    acceleration = Settings.smoothing * 1000.0f * (speed - previousSpeed) / time + (1.0f - Settings.smoothing) * previousAcceleration;
                }
                // Implausible samples are ignored
                if (speed > 200.0f || distance > 500.0f) {
                    return;
                }
                // Plausible samples always reach the odometer; active time, distance and peak
                // speed also need active to be set.
                SpeedTracker.addOdometer(distance);
                if (!active) {
                    return;
                }
                SpeedTracker.addActiveTime(time);
                SpeedTracker.addActiveDistance(distance);
                SpeedTracker.updatePeakSpeed(speed);
                return;
            }
            case 10: {
                String marker = markers[messageType];
                int value = 0;
                int start;
                if ((start = message.indexOf(marker)) > -1) {
                    int end;
                    if ((end = message.indexOf(">", start)) <= 0) {
                        end = message.length();
                    }
                    // The number runs from after the marker to the next '>', so "se|2100>" gives
                    // 2100; a parse failure throws before echoedRatio changes.
                    value = Integer.parseInt(message.substring(start + marker.length(), end));
                }
                echoedRatio = value;
                return;
            }
            case 15: {
                // Speed comes straight from the line rather than from distance over time, so there
                // is no zero-time check. The same limits and totals as case 6 follow.
                SpeedTracker.parseSpeedLine(message);
                if (speed > 200.0f || distance > 500.0f) {
                    return;
                }
                SpeedTracker.addOdometer(distance);
                if (!active) {
                    return;
                }
                SpeedTracker.addActiveTime(time);
                SpeedTracker.addActiveDistance(distance);
                SpeedTracker.updatePeakSpeed(speed);
                return;
            }
            case 17: {
                // "q" lines are recognised but change nothing beyond messageType.
                return;
            }
            case 18: {
                SpeedTracker.parseSensorLine(message);
                return;
            }
            default: {
                return;
            }
        }
    }

    public static float getSpeed() {
        return speed;
    }

    public static void setSpeed(float value) {
        speed = value;
    }

    public static float getAcceleration() {
        return acceleration;
    }

    public static void setAcceleration(float value) {
        acceleration = value;
    }

    public static float getDistance() {
        return distance;
    }

    public static void setDistance(float value) {
        distance = value;
    }

    public static long getTime() {
        return time;
    }

    public static void setTime(long value) {
        time = value;
    }

    public static int getEchoedRatio() {
        return echoedRatio;
    }

    public static int getMessageType() {
        return messageType;
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static GpsFix getGpsFix() {
        return gpsFix;
    }

    /**
     * Updates the shared fix that getClimb and the start altitude read.
     */
    public static void addFix(double latitude, double longitude, float altitude) {
        gpsFix.set(latitude, longitude, altitude);
    }

    public static byte getLapCount() {
        return lapCount;
    }

    public static void incrementLapCount() {
        // Counts from 0 to 99, and the next call after 99 wraps back to 0.
        if (lapCount < 99) {
            ++lapCount;
            return;
        }
        lapCount = 0;
    }

    public static byte getAlertLevel() {
        return alertLevel;
    }

    public static void setAlertLevel(byte b) {
        alertLevel = b;
    }
}
