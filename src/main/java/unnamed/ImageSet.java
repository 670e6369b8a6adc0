/*
 * Loads a fixed set of 32 images from resource paths and returns them by index. load stores the
 * given path array and refills every slot in place. A path that fails with IOException leaves its
 * slot holding the image it had before, or null on the first load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageSet {

	private String[] paths;
	private Image[] images = new Image[32];

	public ImageSet(String[] paths) {
		this.load(paths);
	}

	public final void load(String[] paths) {
		this.paths = paths;
		int index = 0;

		while (true) {
			if (index >= this.images.length) {
				return;
			}

			try {
				this.images[index] = Image
						.createImage(this.paths[index]);
			} catch (IOException e) {
				e.printStackTrace();
			}

			++index;
		}
	}

	public final Image getImage(int index) {
		return this.images[index];
	}

	/**
	 * Unlike load, this catches any exception and returns null for the failed path.
	 */
	public static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
		}

		return image;
	}
}
