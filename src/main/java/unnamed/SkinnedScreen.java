/*
 * Supplies DashboardScreen with everything specific to a 176x220 display: a pair of bitmap fonts,
 * a layout table and 32 icons, each chosen by Settings.getTheme. Theme 1 uses the plain fonts and
 * iconPaths, and any other theme uses the orange fonts and altIconPaths. updateValues reloads
 * fonts and icons for the current theme and lays the components out again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import somo.phone.gui.graphics.ReadoutPair;

/**
 * Dashboard screen for the 176x220 layout, drawn with the bitmap fonts and icons of the selected theme.
 */
public final class SkinnedScreen extends DashboardScreen {

    /** Bitmap fonts of the current theme. */
    private ReadoutPair fonts;

    /** Layout values for the 176x220 screen, indexed by element. */
    private static final int[] metrics = new int[]{2, 123, 10, 2, 1, 76, 27, 27, 123, 60, 1, 72, 2, 100, 1, 111, 1, 150, 28, 7, 153, 7, 153, 30, 152, 50, 121, 35, 86, 37, 1, 117, 1, 150, 125, 3, 76, 3, 40, 3, 64, 86, 74};

    /** Icons for theme 1. */
    private static final String[] iconPaths = new String[]{"/up-240.png", "/dn-240.png", "/average.png", "/diff.png", "/maxspeed.png", "/odometer.png", "/w-power-240.png", "/w-grade-240.png", "/w-cadence-240.png", "/w-cadence-240a.png", "/kmhs.png", "/mphs.png", "/rpm.png", "/kmh.png", "/mph.png", "/m.png", "/km.png", "/ft.png", "/mi.png", "/altitude.png", "/average-w-kmh.png", "/average-w-mph.png", "/diff-w-kmh.png", "/diff-w-mph.png", "/altitude-w-m.png", "/altitude-w-ft.png", "/max-w-kmh.png", "/max-w-mph.png", "/odo-w-km.png", "/odo-w-mi.png", "/climb-w-m.png", "/climb-w-ft.png"};

    /** Icons for the other themes. */
    private static final String[] altIconPaths = new String[]{"/up-240.png", "/dn-240.png", "/average.png", "/diff.png", "/maxspeed.png", "/odometer.png", "/w-power-240.png", "/w-grade-240.png", "/w-cadence-240.png", "/w-cadence-240a.png", "/kmhs-b.png", "/mphs-b.png", "/rpm-b.png", "/kmh-b.png", "/mph-b.png", "/m-b.png", "/km-b.png", "/ft-b.png", "/mi-b.png", "/altitude-b.png", "/average-b-kmh.png", "/average-b-mph.png", "/diff-b-kmh.png", "/diff-b-mph.png", "/altitude-b-m.png", "/altitude-b-ft.png", "/max-b-kmh.png", "/max-b-mph.png", "/odo-b-km.png", "/odo-b-mi.png", "/climb-b-m.png", "/climb-b-ft.png"};

    private ImageSet images;

    public SkinnedScreen(int width, int height) {
        super(width, height);
        this.fonts = new ReadoutPair(Settings.getTheme() == 1 ? "/big-176a.bmf" : "/big-176a-orange.bmf", Settings.getTheme() == 1 ? "/small-176a.bmf" : "/small-176a-orange.bmf");
        this.fonts.resetReadouts();
        // Both path lists hold 32 files in matching order, with the first ten identical, so an
        // icon id picks the same kind of icon in either theme.
        this.images = new ImageSet(Settings.getTheme() == 1 ? iconPaths : altIconPaths);
    }

    @Override
    protected final ReadoutPair getTheme() {
        return this.fonts;
    }

    @Override
    protected final int getScreenWidth() {
        // Fixed at 176 whatever width the constructor received, because the metrics table is laid
        // out for this size.
        return 176;
    }

    @Override
    protected final int getScreenHeight() {
        return 220;
    }

    @Override
    protected final int getMetric(byte by) {
        // The element id indexes the table directly, so an id past its end throws
        // ArrayIndexOutOfBoundsException.
        return metrics[by];
    }

    @Override
    protected final Image getIcon(byte by) {
        return this.images.getImage(by);
    }

    @Override
    protected final int getTextOffset(byte by) {
        // No text in this layout is shifted.
        return 0;
    }

    @Override
    public final synchronized void updateValues() {
        // The old fonts are released before new ones load, and the ImageSet is reloaded in place
        // rather than replaced. synchronized keeps these steps together against other synchronized
        // calls on this screen.
        this.fonts.release();
        this.fonts = new ReadoutPair(Settings.getTheme() == 1 ? "/big-176a.bmf" : "/big-176a-orange.bmf", Settings.getTheme() == 1 ? "/small-176a.bmf" : "/small-176a-orange.bmf");
        this.fonts.resetReadouts();
        this.images.load(Settings.getTheme() == 1 ? iconPaths : altIconPaths);
        // Runs layout again so positions match the new fonts and icons.
        this.layoutComponents();
    }
}
