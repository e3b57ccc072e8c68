package us.ihmc.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Stand-in for outside code that is not served: image helpers on javax.imageio (decode, encode
 * with a quality, copy into a BufferedImage, read the size).
 */
public class ImageUtils {
	/**
	 * Decodes an image.
	 * @return the image, or null if the data is not an image ImageIO can read
	 */
	public static BufferedImage loadImage(InputStream in) {
		try {
			return ImageIO.read(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encodes an image.
	 * @param img the image
	 * @param format an ImageIO format name ("jpg", "png" ...)
	 * @param quality 0 to 1, used where the format has a compression quality
	 * @return the encoded bytes, or null if the image cannot be written in that format
	 */
	public static byte[] getImageBytes(BufferedImage img, String format, float quality) {
		if (img == null || format == null)
			return null;
		Iterator writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			return null;
		ImageWriter writer = (ImageWriter) writers.next();
		BufferedImage src = img;
		String f = format.toLowerCase();
		if ((f.equals("jpg") || f.equals("jpeg") || f.equals("bmp")) && img.getColorModel().hasAlpha()) {
			// These formats have no alpha channel: draw onto white first.
			src = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = src.createGraphics();
			g.drawImage(img, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				if (param.getCompressionType() == null && param.getCompressionTypes().length > 0)
					param.setCompressionType(param.getCompressionTypes()[0]);
				param.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
			}
			writer.write(null, new IIOImage(src, null, null), param);
			ios.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			writer.dispose();
		}
		return bos.toByteArray();
	}

	/**
	 * Copies an image into a new ARGB BufferedImage, waiting for it to load.
	 * @return the copy, or null if the image has no size (could not be loaded)
	 */
	public static BufferedImage createBufferedImage(Image img) {
		if (img == null)
			return null;
		img = new ImageIcon(img).getImage(); // waits until the image is loaded
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0)
			return null;
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Reads the pixel size of an image without decoding it.
	 * @return the size, or null if the data is not an image ImageIO can read
	 */
	public static Dimension getDimension(InputStream in) throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		if (iis == null)
			return null;
		try {
			Iterator readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext())
				return null;
			ImageReader reader = (ImageReader) readers.next();
			try {
				reader.setInput(iis, true, true);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		} finally {
			iis.close();
		}
	}
}
