package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.sun.jimi.core.options.JPGOptions;

import us.ihmc.util.ImageUtils;

/**
 * Stand-in for outside code that is not served: writes one image to a file in a format chosen
 * by {@link Jimi#createJimiWriter(String)}, with javax.imageio.
 */
public class JimiWriter {
	private final String _format;
	private Image _source;
	private JPGOptions _options;

	JimiWriter(String format) {
		_format = format;
	}

	/** Sets the image to write. */
	public void setSource(Image source) {
		_source = source;
	}

	/** Sets the JPEG options (the quality). */
	public void setOptions(JPGOptions options) {
		_options = options;
	}

	/** Writes the image to the named file. */
	public void putImage(String fileName) throws IOException {
		if (_source == null)
			throw new IOException("No image to write");
		BufferedImage bi = (_source instanceof BufferedImage) ? (BufferedImage) _source
				: ImageUtils.createBufferedImage(_source);
		if (bi == null)
			throw new IOException("The image could not be loaded");
		float quality = (_options == null) ? 0.75f : _options.getQuality() / 100f;
		byte[] bytes = ImageUtils.getImageBytes(bi, _format, quality);
		if (bytes == null)
			throw new IOException("Cannot write images in format " + _format);
		OutputStream out = new FileOutputStream(fileName);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
