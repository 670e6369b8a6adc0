/*
 * Supplies a dashboard screen with a fixed 320 by 480 layout, a table of layout metrics, and fonts
 * and icons that depend on the theme. Theme 1 selects the night icon list and the "/big-bb.bmf"
 * and "/small-bb.bmf" fonts; any other theme selects the day icons and the orange fonts. The
 * constructor and updateValues both build these from Settings.getTheme(). updateValues releases
 * the old font pair before replacing it, reloads the icons into the same ImageSet, and then runs
 * the layout again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import somo.phone.gui.graphics.ReadoutPair;

public final class GaugeScreen extends DashboardScreen {
	/**
	 * This table has 43 entries, read by getMetric at a byte index from 0 to 42.
	 */
	private static final int[] metrics = new int[] { 0, 230, 12, 0, 0, 140,
			44, 38, 230, 113, 0, 132, 0, 206, 0, 226, 0, 312, 44, 25, 286, 25,
			286, 80, 286, 100, 252, 48, 192, 48, 218, 250, 0, 312, 116, 0, 252,
			3, 40, 3, 64, 193, 178 };

	/**
	 * Both icon lists hold exactly 32 paths because ImageSet fills 32 slots by position. An icon
	 * index therefore means the same slot in the day list and the night list, so the two must stay
	 * aligned.
	 */
	private static final String[] dayIconPaths = new String[] { "/up-240.png",
			"/dn-240.png", "/average-bb-kmh.png", "/diff-bb-kmh.png",
			"/maxspeed-bb-kmh.png", "/odometer-bb-km.png", "/w-power-240.png",
			"/w-grade-240.png", "/w-cadence-240.png", "/w-cadence-240a.png",
			"/kmhs-bb.png", "/mphs-bb.png", "/rpm-bb.png", "/kmh-bb.png",
			"/mph-bb.png", "/m-bb.png", "/km-bb.png", "/ft-bb.png", "/mi-bb.png",
			"/altm-bb.png", "/average-bb-kmh.png", "/average-bb-mph.png",
			"/diff-bb-kmh.png", "/diff-bb-mph.png", "/altm-bb.png",
			"/altft-bb.png", "/maxspeed-bb-kmh.png", "/maxspeed-bb-mph.png",
			"/odometer-bb-km.png", "/odometer-bb-mi.png", "/climbm-bb.png",
			"/climbft-bb.png" };

	private static final String[] nightIconPaths = new String[] {
			"/up-240.png", "/dn-240.png", "/average-bb-w.png",
			"/diff-bb-w.png", "/maxspeed-bb-w.png", "/odometer-bb.png",
			"/w-power-240.png", "/w-grade-240.png", "/w-cadence-240.png",
			"/w-cadence-240a.png", "/kmhs-bb-w.png", "/mphs-bb-w.png",
			"/rpm-bb-w.png", "/kmh-bb-w.png", "/mph-bb-w.png", "/m-bb-w.png",
			"/km-bb-w.png", "/ft-bb-w.png", "/mi-bb-w.png", "/alt-bb-w.png",
			"/average-bb-kmh-w.png", "/average-bb-mph-w.png",
			"/diff-bb-kmh-w.png", "/diff-bb-mph-w.png", "/altm-bb-w.png",
			"/altft-bb-w.png", "/maxspeed-bb-kmh-w.png",
			"/maxspeed-bb-mph-w.png", "/odometer-bb-km-w.png",
			"/odometer-bb-mi-w.png", "/climbm-bb-w.png", "/climbft-bb-w.png" };

	/**
	 * This expression must stay the same as the one in updateValues, or a theme refresh would pick
	 * other fonts than the constructor.
	 */
	private ReadoutPair fonts = new ReadoutPair(
			Settings.getTheme() == 1 ? "/big-bb.bmf" : "/big-orange-bb.bmf",
			Settings.getTheme() == 1 ? "/small-bb.bmf" : "/small-orange-bb.bmf");

	private ImageSet icons;

	public GaugeScreen(int width, int height) {
		super(width, height);
		this.fonts.resetReadouts();
		this.icons = new ImageSet(Settings.getTheme() == 1 ? nightIconPaths
				: dayIconPaths);
	}

	protected final ReadoutPair getTheme() {
		return this.fonts;
	}

	protected final int getScreenWidth() {
		// The width and height given to the constructor do not change these fixed sizes.
		return 320;
	}

	protected final int getScreenHeight() {
		return 480;
	}

	protected final int getMetric(byte index) {
		return metrics[index];
	}

	protected final Image getIcon(byte index) {
		return this.icons.getImage(index);
	}

	protected final int getTextOffset(byte index) {
		// Every text offset is 0 on this screen.
		return 0;
	}

	public final void updateValues() {
		// The current pair is released before it is replaced, so the field never holds a released
		// pair after this method returns.
		this.fonts.release();
		this.fonts = new ReadoutPair(
				Settings.getTheme() == 1 ? "/big-bb.bmf"
						: "/big-orange-bb.bmf",
				Settings.getTheme() == 1 ? "/small-bb.bmf"
						: "/small-orange-bb.bmf");
		this.fonts.resetReadouts();
		// Reloads the images into the existing 32-slot array rather than building a new ImageSet.
		this.icons.load(Settings.getTheme() == 1 ? nightIconPaths
				: dayIconPaths);
		// Layout runs last, so it sees the new fonts and icons.
		this.layoutComponents();
	}
}
