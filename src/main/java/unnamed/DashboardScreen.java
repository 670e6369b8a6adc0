/*
 * Draws a speed and trip dashboard onto a Graphics, with subclasses supplying the theme, icons,
 * pixel metrics and design size that this base class uses to position readouts. create() picks the
 * subclass from a static resolution number, and layoutComponents() must then build the TextDisplay
 * readouts before paint() can use them. Each paint() reads live values from SpeedTracker,
 * LocationService and Settings. In mode 2 it shows a plain list of queued log lines, in mode 0 the
 * main speed view, and in any other mode a statistics view. Readouts without data blink by
 * toggling a phase flag between frames, and an optional battery image blinks the same way.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import somo.phone.gui.graphics.DrivingScreen;
import somo.phone.gui.graphics.TextDisplay;
import somo.phone.gui.graphics.ReadoutPair;

public abstract class DashboardScreen {
    /**
     * Starts at 4, which create() maps to GaugeScreen. Values outside 1 to 5 fall back to
     * DashboardCanvas, the 240x320 layout.
     */
    private static byte resolution = 4;
    /**
     * The readouts are built by layoutComponents() and stay null until it runs; paint() on a null
     * readout throws, and its catch-all prints the error.
     */
    private TextDisplay speedDisplay = null;
    private TextDisplay speedUnitDisplay = null;
    private TextDisplay accelerationDisplay = null;
    private TextDisplay altitudeDisplay = null;
    private TextDisplay distanceDisplay = null;
    private TextDisplay averageDisplay = null;
    private TextDisplay differenceDisplay = null;
    private TextDisplay maxSpeedDisplay = null;
    private TextDisplay odometerDisplay = null;
    private TextDisplay rideTimeDisplay = null;
    private TextDisplay climbDisplay = null;
    /**
     * Actual screen size passed to the constructor, used to centre the layout and the battery
     * image and to clear the whole background.
     */
    private int width;
    private int height;
    /**
     * Left and right edges of a getScreenWidth()-wide layout centred on the screen, e.g. a
     * 320-pixel screen with a 240-pixel layout gives 40 and 280; icon positions are offsets from
     * these edges.
     */
    private int leftX;
    private int rightX;

    /**
     * Shared by every screen instance and reloaded on each layoutComponents(); it stays null when
     * loading fails, and paint() then skips the overlay.
     */
    private static Image batteryImage;
    /**
     * The enable switch is static and so applies to all screens, while overlayVisible is each
     * screen's own blink phase, toggled by paint().
     */
    private static boolean overlayEnabled;
    private boolean overlayVisible;

    public static void setOverlayEnabled(boolean value) {
        overlayEnabled = value;
    }

    /**
     * Flips between frames so that readouts without data alternate between empty and a dash; each
     * screen keeps its own phase.
     */
    private boolean blinkPhase = false;
    /**
     * Height of the ride-time text run, added to metric 15 to place the lap label.
     */
    private int lapTextY;

    /**
     * Shared queue of strings that a mode-2 paint() draws and then empties, so each queued line
     * appears on one frame only.
     */
    private static Vector logLines = new Vector();

    /**
     * Calls the subclass's getScreenWidth() to compute the margins; the readouts are not built
     * here, so layoutComponents() has to follow.
     */
    public DashboardScreen(int screenWidth, int screenHeight) {
        width = screenWidth;
        height = screenHeight;
        leftX = (screenWidth - getScreenWidth()) / 2;
        rightX = (screenWidth + getScreenWidth()) / 2;
    }

    // Picks the layout that matches the stored resolution number
    public static DashboardScreen create(int screenWidth, int screenHeight) {
        System.out.println("Resolution #" + resolution
                + "; w=" + screenWidth
                + ", h=" + screenHeight);
        // Only 2 and 4 lead to their own subclasses; 1, 3, 5 and every other value build
        // DashboardCanvas.
        switch (resolution) {
        case 5:
            return new DashboardCanvas(screenWidth, screenHeight);
        case 1:
            return new DashboardCanvas(screenWidth, screenHeight);
        case 2:
            return new SkinnedScreen(screenWidth, screenHeight);
        case 3:
            return new DashboardCanvas(screenWidth, screenHeight);
        case 4:
            return new GaugeScreen(screenWidth, screenHeight);
        default:
            return new DashboardCanvas(screenWidth, screenHeight);
        }
    }

    /**
     * Builds every readout from the subclass theme, metrics and text offsets, with the speed value
     * alone using the theme's valueField. The locals shadow the leftX and rightX fields and are
     * recomputed from the current width, with rightX taken as width minus leftX. topY centres the
     * design height, e.g. a 320-high screen with a 300-high layout gives topY 10.
     */
    protected final void layoutComponents() {
        int leftX = (width - getScreenWidth()) / 2;
        int rightX = width - leftX;
        int topY = (height - getScreenHeight()) / 2;
        speedDisplay =
                new TextDisplay("-", getTheme().valueField, getMetric((byte) 18), getMetric((byte) 19),
                leftX, rightX, topY, (byte) 1, getTextOffset((byte) 0));
        speedUnitDisplay =
                new TextDisplay("", getTheme().unitField, getMetric((byte) 20),
                getMetric((byte) 21), leftX, rightX, topY, (byte) 0, getTextOffset((byte) 1));
        accelerationDisplay =
                new TextDisplay("-", getTheme().unitField, getMetric((byte) 27),
                getMetric((byte) 28), leftX, rightX, topY, (byte) 1, getTextOffset((byte) 1));
        altitudeDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 3),
                getMetric((byte) 28), leftX, rightX, topY, (byte) 0, getTextOffset((byte) 1));
        distanceDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 29),
                getMetric((byte) 31), leftX, rightX, topY, (byte) 1, getTextOffset((byte) 1));
        averageDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 3),
                getMetric((byte) 7), leftX, rightX, topY, (byte) 0, getTextOffset((byte) 1));
        differenceDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 4),
                getMetric((byte) 7), leftX, rightX, topY, (byte) 1, getTextOffset((byte) 1));
        maxSpeedDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 4),
                getMetric((byte) 11), leftX, rightX, topY, (byte) 1, getTextOffset((byte) 1));
        climbDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 3),
                getMetric((byte) 11), leftX, rightX, topY, (byte) 0, getTextOffset((byte) 1));
        odometerDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 14),
                getMetric((byte) 15), leftX, rightX, topY, (byte) 1, getTextOffset((byte) 1));
        rideTimeDisplay =
                new TextDisplay("0", getTheme().unitField, getMetric((byte) 16),
                getMetric((byte) 17), leftX, rightX, topY, (byte) 0, getTextOffset((byte) 1));
        lapTextY = rideTimeDisplay.getRun().getTotalHeight();

        // A missing or unreadable image only prints a stack trace; the readouts built above are
        // kept.
        try {
            batteryImage = Image.createImage("/battery.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected abstract ReadoutPair getTheme();

    protected abstract int getTextOffset(byte mode);

    protected abstract int getScreenWidth();

    protected abstract int getScreenHeight();

    protected abstract int getMetric(byte field);

    protected abstract Image getIcon(byte symbol);

    public final void paint(Graphics g) {
        // The catch-all means an exception while drawing ends the frame early and is printed
        // instead of reaching the caller.
        try {

        // Display mode 2 only lists the collected log lines
        if (DrivingScreen.mode == 2) {
            // Lines sit 17 pixels apart below a fixed header, the first at y 22 and the next at y
            // 39.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.setColor(0x66);
            g.drawString("0:", 0, 5, Graphics.TOP | Graphics.LEFT);
            for (int l = 0; l < logLines.size(); l++) {
                g.drawString((String)logLines.elementAt(l), -50, 5 + (l+1) * 17, Graphics.TOP | Graphics.LEFT);
            }
            logLines.removeAllElements();
            return;
        }

        // Theme 1 gives a white background with dark text; any other theme gives a black
        // background with white text.
        g.setColor(Settings.getTheme() == 1 ? 0xFFFFFF : 0);
        g.fillRect(0, 0, width, height);
        g.setColor(Settings.getTheme() == 1 ? 0x66 : 0xFFFFFF);

        // True when the tracked speed is negative or NaN, since both fail the >= 0 test.
        boolean noActivity = !(SpeedTracker.getSpeed() >= 0.0f);
        // Source type 1 always has a speed. Source 2 has one only while GPS has a fix.
        boolean speedKnown = Settings.getSourceType() == 1
                || (Settings.getSourceType() == 2
                && LocationService.hasFix());

        if (DrivingScreen.mode == 0) {
            if (speedKnown && !noActivity) {
                float speed = Settings.toDisplaySpeed(SpeedTracker.getSpeed());
                String speedText = Settings.truncate(speed, 0);
                // Pads one-digit values with a leading space, e.g. truncated text "7" becomes "
                // 7", so the speed keeps a two-character width.
                if (speedText.length() < 2 || speed < 10) {
                    speedText = " " + speedText;
                }
                speedDisplay.setText(speedText);
                speedUnitDisplay.setText(String.valueOf(Settings.firstDecimal(speed, 1)));
            } else {
                // Without a usable speed the value blinks between empty and a dash on alternate
                // frames, except for source type 0, where the dash stays steady.
                speedDisplay.setText(blinkPhase && Settings.getSourceType() != 0 ? "" : "-");
                speedUnitDisplay.setText("");
            }
            speedDisplay.paint(g);
            speedUnitDisplay.paint(g);
            // Unit system 0 takes the first icon of the pair and any other value takes the second;
            // the same rule selects every icon pair below.
            g.drawImage(Settings.getUnitSystem() == 0
                    ? getIcon((byte) 13)
                    : getIcon((byte) 14),
                    leftX + getMetric((byte) 22),
                    getMetric((byte) 23), Graphics.TOP | Graphics.LEFT);

            if (speedKnown && !noActivity) {
                float acceleration = Settings.toDisplaySpeed(SpeedTracker.getAcceleration());
                accelerationDisplay.setText(Settings.formatOneDecimal(acceleration));
            } else {
                accelerationDisplay.setText(blinkPhase && Settings.getSourceType() != 0 ? "" : "-.-");
            }
            accelerationDisplay.paint(g);
            Image unitIcon;
            if (Settings.getUnitSystem() == 0) {
                unitIcon = getIcon((byte) 10);
            } else {
                unitIcon = getIcon((byte) 11);
            }
            g.drawImage(unitIcon, rightX - getMetric((byte) 27) + 2, getMetric((byte) 41),
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(Settings.getUnitSystem() == 0
                    ? getIcon((byte) 24)
                    : getIcon((byte) 25), leftX + getMetric((byte) 0),
                    getMetric((byte) 42), Graphics.TOP | Graphics.LEFT);

            // Altitude needs a GPS fix whatever the source type. The text is cut at its first dot,
            // e.g. "123.4" shows as "123", while a dot at position 0 is left in place.
            if (LocationService.hasFix()) {
                CodedName altitude = Settings.formatDistance(SpeedTracker.getGpsFix().getAltitude(), false);
                String altitudeText = altitude.getName();
                if (altitude.getName().indexOf(".") > 0) {
                    altitudeText = altitudeText.substring(0, altitudeText.indexOf("."));
                }
                altitudeDisplay.setText(altitudeText);
            } else {
                // Blinks only when GPS tracking is on or the source type is 2; otherwise the dash
                // stays steady.
                altitudeDisplay.setText(blinkPhase && (Settings.getGpsTracking()
                        || Settings.getSourceType() == 2) ? "" : "-");

            }
            altitudeDisplay.paint(g);

            CodedName distance = Settings.formatDistance(SpeedTracker.getActiveDistance(), true);
            distanceDisplay.setText(distance.getName());
            distanceDisplay.paint(g);
            Image distanceIcon;
            // Code 0 and any unlisted code, such as 3, use icon 15, while codes 1, 2 and 4 use
            // icons 16, 17 and 18.
            switch (distance.getCode()) {
            case 1:
                distanceIcon = getIcon((byte) 16);
                break;
            case 0:
                distanceIcon = getIcon((byte) 15);
                break;
            case 2:
                distanceIcon = getIcon((byte) 17);
                break;
            case 4:
                distanceIcon = getIcon((byte) 18);
                break;
            default:
                distanceIcon = getIcon((byte) 15);
                break;
            }
            g.drawImage(distanceIcon, rightX - getMetric((byte) 29) + 2,
                    getMetric((byte) 31), Graphics.TOP | Graphics.LEFT);

            // Flipped once per frame after every blink choice above, so speed, acceleration and
            // altitude blink together.
            blinkPhase = !blinkPhase;

            // The descent check runs first, so if the descent limit is at or above the sprint
            // ratio, a matching acceleration shows icon 1; values strictly between the two limits
            // draw no icon.
            if (SpeedTracker.getAcceleration() <= Settings.getDescentLimit()) {
                g.drawImage(getIcon((byte) 1),
                        leftX + getMetric((byte) 24), getMetric((byte) 25),
                        Graphics.TOP | Graphics.LEFT);
            } else if (SpeedTracker.getAcceleration() >= Settings.getSprintRatio()) {
                g.drawImage(getIcon((byte) 0), leftX + getMetric((byte) 24), getMetric((byte) 25),
                        Graphics.TOP | Graphics.LEFT);
            }

        } else {
            // Statistics view, reached for every mode other than 0 and 2.
            g.drawImage(getIcon(Settings.getUnitSystem() == 0
                    ? (byte) 20 : (byte) 21
                ), leftX + getMetric((byte) 0), getMetric((byte) 2), Graphics.TOP | Graphics.LEFT);

            g.drawImage(getIcon(Settings.getUnitSystem() == 0
                    ? (byte) 22 : (byte) 23
                ), leftX + getMetric((byte) 1), getMetric((byte) 2), Graphics.TOP | Graphics.LEFT);

            averageDisplay.setText(Settings.formatSpeed(SpeedTracker.getAverageSpeed()));
            averageDisplay.paint(g);
            // Icon 0 when the current speed is above the average, icon 1 when below, and nothing
            // when they are equal or either is NaN.
            if (SpeedTracker.getAverageSpeed() < SpeedTracker.getSpeed()) {
                g.drawImage(getIcon((byte) 0), leftX + getMetric((byte) 5),
                        getMetric((byte) 6), Graphics.TOP | Graphics.LEFT);
            } else if (SpeedTracker.getAverageSpeed() > SpeedTracker.getSpeed()) {
                g.drawImage(getIcon((byte) 1), leftX + getMetric((byte) 5),
                        getMetric((byte) 6), Graphics.TOP | Graphics.LEFT);
            }
            if (!noActivity) {
                // Shows the unsigned gap: speed 20 with average 15 and speed 15 with average 20
                // both give 5.
                differenceDisplay.setText(Settings.formatSpeed(Math.abs(SpeedTracker.getSpeed() - SpeedTracker.getAverageSpeed())));
            } else {
                differenceDisplay.setText("-");
            }
            differenceDisplay.paint(g);

            g.drawImage(getIcon(Settings.getUnitSystem() == 0
                    ? (byte) 30 : (byte) 31
                ), leftX + getMetric((byte) 0),
                getMetric((byte) 9), Graphics.TOP | Graphics.LEFT);

            // Climb follows the same fix check and dot cut as altitude.
            if (LocationService.hasFix()) {
                CodedName climb = Settings.formatDistance(SpeedTracker.getClimb(), false);
                String climbText = climb.getName();
                if (climb.getName().indexOf(".") > 0) {
                    climbText = climbText.substring(0, climbText.indexOf("."));
                }
                climbDisplay.setText(climbText);
            } else {
                climbDisplay.setText(blinkPhase && (Settings.getGpsTracking()
                        || Settings.getSourceType() == 2) ? "" : "-");
                // In this mode the phase flips only while GPS has no fix, which
                // is the only time these fields blink.
                blinkPhase = !blinkPhase;
            }

            climbDisplay.paint(g);

            g.drawImage(getIcon(Settings.getUnitSystem() == 0
                    ? (byte) 26 : (byte) 27
                ), leftX + getMetric((byte) 8), getMetric((byte) 9), Graphics.TOP | Graphics.LEFT);

            maxSpeedDisplay.setText(Settings.formatSpeed(SpeedTracker.getMaxSpeed()));
            maxSpeedDisplay.paint(g);

            g.drawImage(getIcon(Settings.getUnitSystem() == 0
                    ? (byte) 28 : (byte) 29
                ), leftX + getMetric((byte) 8), getMetric((byte) 13), Graphics.TOP | Graphics.LEFT);

            odometerDisplay.setText(Settings.formatDistanceValue(SpeedTracker.getOdometer()));
            odometerDisplay.paint(g);

        }
            // Drawn in every mode once a lap exists, bottom-anchored lapTextY below metric 15,
            // e.g. "Lap3".
            if (SpeedTracker.getLapCount() > 0) {
                g.drawString("Lap" + SpeedTracker.getLapCount(), leftX
                        + getMetric((byte) 12), getMetric((byte) 15) + lapTextY,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
        // The ride time is drawn in every mode.
        rideTimeDisplay.setText(Settings.formatTime(SpeedTracker.getActiveTime()));
        rideTimeDisplay.paint(g);

        // The battery image is drawn on every other frame so it blinks
        if (overlayEnabled && batteryImage != null) {
            if (overlayVisible) {
                // Centred on the screen, e.g. a 240-wide screen and a 40-wide image put it at x
                // 100.
                g.drawImage(batteryImage, (width - batteryImage.getWidth()) / 2, (height - batteryImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            overlayVisible = !overlayVisible;
        }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        }

    public final void refresh() {
        getTheme().resetReadouts();
    }

    public static byte getResolution() {
        return resolution;
    }

    /**
     * Takes effect at the next create(); a screen already built keeps its subclass.
     */
    static void setResolution(byte value) {
        resolution = value;
    }

    abstract void updateValues();

}
