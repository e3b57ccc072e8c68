package nlk.base;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;

/**
 * An image icon made from image bytes (GIF, JPEG, PNG) that keeps the bytes, so it is saved
 * and copied as those bytes. Built from null bytes it is an empty icon (width and height -1).
 */
public class ExtImageIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;

	/**
	 * writeObject writes these bytes, and readObject rebuilds the image from them.
	 */
	private transient byte[] _bytes;

	public ExtImageIcon(byte[] bytes) {
		super();
		_bytes = bytes;
		load();
	}

	private void load() {
		if (_bytes != null && _bytes.length > 0)
			setImage(Toolkit.getDefaultToolkit().createImage(_bytes));
	}

	public byte[] getImageBytes() {
		return _bytes;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(_bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// This reads what writeObject wrote, in the same order, then decodes the image again.
		_bytes = (byte[]) in.readObject();
		load();
	}
}
