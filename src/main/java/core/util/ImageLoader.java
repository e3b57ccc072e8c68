package core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

import core.exception.ImageNotFoundXcp;

/**
 * Loads images and other data from the class path or from URLs.
 */
public class ImageLoader {
	/**
	 * Loads the image at path, looked for beside the requester's class: first in its package's
	 * images folder, then in the package itself, then from the root of the class path.
	 */
	public static ImageIcon getImageAsImageIcon(Object requester, String path) throws ImageNotFoundXcp {
		// The requester may be a Class itself or any object of that class.
		Class c = requester instanceof Class ? (Class) requester : requester.getClass();
		// Relative names resolve in the class's package: for package a.b and "x.gif" the tries are
		// a/b/images/x.gif, a/b/x.gif, then x.gif at the root.
		String[] tries = { "images/" + path, path, "/" + path };
		for (int i = 0; i < tries.length; i++) {
			URL url = c.getResource(tries[i]);
			if (url != null)
				return new ImageIcon(url);
		}
		throw new ImageNotFoundXcp("Image " + path + " not found for " + c.getName());
	}

	/** The bytes at the URL, or null when they cannot be read. */
	public static byte[] returnImageData(URL url) {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the stream; any failure, also one partway through, gives null.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (Exception xcp) {
			return null;
		}
	}

	/** The text at the URL, read as UTF-8, or null when it cannot be read. */
	public static String returnStringData(URL url) {
		byte[] data = returnImageData(url);
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
