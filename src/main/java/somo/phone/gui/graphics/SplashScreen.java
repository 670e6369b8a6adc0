/*
 * Shows one of two bundled images centred on a white background. The constructor and reloadLogo
 * both load through loadLogo, where 0 picks /JavaPowered.gif and any other value /logo.png. An
 * IOException is ignored and leaves the image field unchanged.
 */
package somo.phone.gui.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class allows presenting an image on the screen.
 */
public final class SplashScreen extends Canvas {

    private Image logo;

    /**
     * @param cl CommandListener for control events
     */
    public SplashScreen(CommandListener cl, int logo) {
        this.setCommandListener(cl);
        try {
            this.logo = loadLogo(logo);
        } catch (IOException ioe) {
        }
    }

    private static Image loadLogo(int logo) throws IOException {
        switch (logo) {
            case 0:
                return Image.createImage("/JavaPowered.gif");
            default:
                return Image.createImage("/logo.png");
        }
    }

    public final void reloadLogo(int logo) {
        try {
            this.logo = loadLogo(logo);
            // The repaint is requested only after a successful load.
            this.repaint();
        } catch (IOException ioe) {
        }
    }

    public final void paint(Graphics g) {
        //Screen size
        final int sw = this.getWidth();
        final int sh = this.getHeight();

        //Fill background
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, sw, sh);

        // A 240-wide screen and a 100-wide image give x = 70; an image larger than the screen gets
        // a negative offset and is cut off on both sides.
        final int x = (sw - logo.getWidth()) / 2;
        final int y = (sh - logo.getHeight()) / 2;
        g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
