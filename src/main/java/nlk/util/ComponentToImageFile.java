package nlk.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import us.ihmc.util.ImageUtils;

/**
 * Paints a component into an image file (JPEG, PNG, BMP or GIF by the file's extension).
 * Images larger than the memory limit set with setVMMControls are encoded through ImageIO's
 * file cache in the given folder rather than in memory.
 */
public class ComponentToImageFile {
	protected static File _cacheDir = null;
	protected static long _memoryLimit = Long.MAX_VALUE;

	/** Sets the folder for cache files and the image size in bytes above which it is used. */
	public static void setVMMControls(File cacheDir, int memoryLimit) {
		_cacheDir = cacheDir;
		_memoryLimit = memoryLimit;
	}

	/**
	 * Paints the component at its size into the file.
	 * @param quality 0 to 100, for formats with a compression quality (JPEG)
	 */
	public static void save(Component comp, String path, int quality) throws IOException {
		int w = comp.getWidth(), h = comp.getHeight();
		if (w <= 0 || h <= 0)
			throw new IOException("ComponentToImageFile: the component has no size");
		String format = getFormat(path);
		boolean alpha = format.equals("png") || format.equals("gif");
		BufferedImage img = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// JPEG and BMP carry no alpha, and a fresh RGB image starts black, so unpainted areas are
		// filled white first.
		if (!alpha) {
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
		}
		comp.paint(g);
		g.dispose();

		// Widened to long so the estimate of 4 bytes a pixel cannot overflow int: 30000 x 30000 x
		// 4 is 3.6 billion.
		boolean useCache = (long) w * h * 4 > _memoryLimit && _cacheDir != null && _cacheDir.isDirectory();
		// ImageIO's cache setting is global, so it is set on every call to keep one image's choice
		// from carrying over to the next.
		ImageIO.setUseCache(useCache);
		if (useCache)
			ImageIO.setCacheDirectory(_cacheDir);
		// Quality is clamped to 0..100, then scaled: 85 gives 0.85 and 150 gives 1.0.
		byte[] bytes = ImageUtils.getImageBytes(img, format, Math.max(0, Math.min(100, quality)) / 100.0f);
		img.flush();
		if (bytes == null)
			throw new IOException("ComponentToImageFile: cannot write " + format + " images");
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
		}
	}

	/** The ImageIO format for the file's extension; JPEG when the extension is not known. */
	protected static String getFormat(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "png";
		if (p.endsWith(".bmp"))
			return "bmp";
		if (p.endsWith(".gif"))
			return "gif";
		return "jpg";
	}
}
