/*
 * Loads an image by name, first from the classpath and then from the cache folder, giving null
 * when neither yields one.
 */
package net.zenverix.client;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Images by name, from the classpath or else from the cache folder.
 */
public final class ImageResources {

	/**
	 * @return the image, or null where there is none
	 */
	public static Image loadImage(String name) {
		try {
			URL url = ImageResources.class.getClassLoader().getResource(name);
			if (url != null) {
				Image image = ImageIO.read(url);
				// ImageIO.read gives null when no reader fits the data, and the cache folder is
				// then tried.
				if (image != null) {
					return image;
				}
			}
			File file = new File(CacheDirectory.getCacheDirectory(), name);
			return file.isFile() ? ImageIO.read(file) : null;
		} catch (IOException e) {
			// A read error ends the search with null, even if the cache folder holds the file.
			return null;
		}
	}
}
