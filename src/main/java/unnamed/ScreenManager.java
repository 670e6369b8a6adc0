package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the dashboard that the driving screen draws, sized to the canvas.
 */
public final class ScreenManager {
    private static int width;
    private static int height;
    private static DashboardScreen dashboard;

    public static void updateSize(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    /**
     * Makes the dashboard of the given layout number and lays it out.
     */
    public static synchronized void setResolution(byte resolution) {
        DashboardScreen.setResolution(resolution);
        DashboardScreen screen = DashboardScreen.create(width, height);
        screen.updateValues();
        dashboard = screen;
    }

    public static synchronized void draw(Graphics g) {
        dashboard.paint(g);
    }
}
