package nlk.base;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * An image kept as its encoded bytes (saved and copied as bytes), decoded when first used;
 * used for background images of maps and nodes.
 */
public class ExtIcon implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] _bytes;
	/**
	 * This is transient, so the image is decoded again from the bytes after loading.
	 */
	private transient ImageIcon _icon;

	public ExtIcon(byte[] bytes) {
		_bytes = bytes;
	}

	public byte[] getImageBytes() {
		return _bytes;
	}

	private ImageIcon icon() {
		if (_icon == null) {
			// An empty ImageIcon (width and height -1) stands in when the bytes are missing or
			// empty, so callers never get null.
			_icon = new ImageIcon();
			if (_bytes != null && _bytes.length > 0)
				_icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(_bytes));
		}
		return _icon;
	}

	/** The decoded image, or null if the bytes are not an image Java can read. */
	public Image getImage() {
		return isImageSupportedByJava() ? icon().getImage() : null;
	}

	public int getIconWidth() {
		return icon().getIconWidth();
	}

	public int getIconHeight() {
		return icon().getIconHeight();
	}

	/** True if Java decoded the bytes into an image with a size. */
	public boolean isImageSupportedByJava() {
		return icon().getIconWidth() > 0 && icon().getIconHeight() > 0;
	}
}
