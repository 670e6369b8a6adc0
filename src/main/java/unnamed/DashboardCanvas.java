/*
 * Supplies layout data for a fixed 240 by 320 screen to its DashboardScreen base through protected
 * getters. Element coordinates come from a constant table; icons come from one of two path tables
 * and fonts from a pair of bitmap fonts, both chosen by the theme setting. Theme 1 selects
 * iconPaths and the big-240a and small-240a fonts; any other theme selects iconPathsAlt and the
 * orange fonts. updateValues reapplies the current theme and asks the base class to lay out again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import somo.phone.gui.graphics.ReadoutPair;

/**
 * This class draws a digital dashboard using a number of bitmap fonts.
 */
public final class DashboardCanvas extends DashboardScreen {

    // Layout coordinates, indexed by element id
    private static final int[] positions = new int[]{
        4, 173,
        12, 4,
        3, 104,
        38, 38,
        173, 86,
        3, 97,
        4, 142,
        3, 153,
        4, 204,
        37, 10,
        210, 10,
        210, 46,
        208, 70,
        168, 42,
        116, 42,
        218, 160,
        4, 204,
        164, 3,
        104, 3,
        40, 3,
        64, 116,
        104,
    };
    /**
     * Both icon tables hold 32 paths in the same order, so an icon id picks the matching entry
     * whichever theme is active; the first ten paths are identical in both tables.
     */
    private static final String[] iconPaths = new String[]{
        "/up-240.png",
        "/dn-240.png",
        "/average.png",
        "/diff.png",
        "/maxspeed.png",
        "/odometer.png",
        "/w-power-240.png",
        "/w-grade-240.png",
        "/w-cadence-240.png",
        "/w-cadence-240a.png",
        "/kmhs.png",
        "/mphs.png",
        "/rpm.png",
        "/kmh.png",
        "/mph.png",
        "/m.png",
        "/km.png",
        "/ft.png",
        "/mi.png",
        "/altitude-w-m.png",
        "/average-w-kmh.png",
        "/average-w-mph.png",
        "/diff-w-kmh.png",
        "/diff-w-mph.png",
        "/altitude-w-m.png",
        "/altitude-w-ft.png",
        "/max-w-kmh.png",
        "/max-w-mph.png",
        "/odo-w-km.png",
        "/odo-w-mi.png",
        "/climb-w-m.png",
        "/climb-w-ft.png",
    };
    private static final String[] iconPathsAlt = new String[]{
        "/up-240.png",
        "/dn-240.png",
        "/average.png",
        "/diff.png",
        "/maxspeed.png",
        "/odometer.png",
        "/w-power-240.png",
        "/w-grade-240.png",
        "/w-cadence-240.png",
        "/w-cadence-240a.png",
        "/kmhs-b.png",
        "/mphs-b.png",
        "/rpm-b.png",
        "/kmh-b.png",
        "/mph-b.png",
        "/m-b.png",
        "/km-b.png",
        "/ft-b.png",
        "/mi-b.png",
        "/altitude-b-m.png",
        "/average-b-kmh.png",
        "/average-b-mph.png",
        "/diff-b-kmh.png",
        "/diff-b-mph.png",
        "/altitude-b-m.png",
        "/altitude-b-ft.png",
        "/max-b-kmh.png",
        "/max-b-mph.png",
        "/odo-b-km.png",
        "/odo-b-mi.png",
        "/climb-b-m.png",
        "/climb-b-ft.png",
    };
    private ReadoutPair readouts;
    private ImageSet icons;

    /**
     * Creates a new digital dashboard canvas.
     */
    public DashboardCanvas(int pw, int ph) {
        super(pw, ph);
        // Any failure is printed and the canvas is still created, with readouts or icons left null
        // if it was not yet assigned.
        try {
            this.readouts = new ReadoutPair(Settings.getTheme() == 1 ? "/big-240a.bmf" : "/big-240a-orange.bmf",
                    Settings.getTheme() == 1 ? "/small-240a.bmf" : "/small-240a-orange.bmf");
            this.readouts.resetReadouts();
            this.icons = new ImageSet(Settings.getTheme() == 1 ? iconPaths : iconPathsAlt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final ReadoutPair getTheme() {
        return readouts;
    }

    //Screen size
    protected final int getScreenWidth() {
        // These sizes are fixed, whatever pw and ph were passed to the constructor.
        return 240;
    }

    protected final int getScreenHeight() {
        return 320;
    }

    protected final int getMetric(byte element) {
        // There is no bounds check: the table holds 43 values, so element must be 0 to 42, or an
        // ArrayIndexOutOfBoundsException is thrown.
        return positions[element];
    }

    protected final Image getIcon(byte id) {
        return icons.getImage(id);
    }

    protected final int getTextOffset(byte element) {
        return 1;
    }

    /**
     * Updates the UI theme and loads new field bitmaps.
     */
    public final synchronized void updateValues() {
        // The method is synchronized on this canvas. The old pair's fonts are evicted before the
        // new pair is made from the theme's paths. layoutComponents runs last, after fonts and
        // icons have been replaced, and needs the constructor to have assigned both fields.
        readouts.release();
        this.readouts = new ReadoutPair(Settings.getTheme() == 1 ? "/big-240a.bmf" : "/big-240a-orange.bmf",
                Settings.getTheme() == 1 ? "/small-240a.bmf" : "/small-240a-orange.bmf");
        this.readouts.resetReadouts();

        this.icons.load(Settings.getTheme() == 1 ? iconPaths : iconPathsAlt);
        this.layoutComponents();
    }
}
