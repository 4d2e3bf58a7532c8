// Small replacement of the Jstacs class ImageResult, written from this project's calls.
package de.jstacs.results;

import java.awt.image.BufferedImage;

public class ImageResult extends Result {

	private final BufferedImage image;

	public ImageResult(String name, String comment, BufferedImage image) {
		super(name, comment);
		this.image = image;
	}

	@Override
	public BufferedImage getValue() {
		return image;
	}
}
