package nlk.base;

import java.awt.Color;

/**
 * A colour stored in style sheets; it may be marked transparent (then it is not painted).
 */
public class ExtColor extends Color {
	private static final long serialVersionUID = 1L;

	private boolean _transparent;

	public ExtColor(Color c) {
		// The new colour is never marked transparent, even when c is.
		super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	public ExtColor(int r, int g, int b) {
		super(r, g, b);
	}

	public ExtColor(int rgb) {
		super(rgb);
	}

	public boolean isTransparent() {
		return _transparent;
	}

	public void setTransparent(boolean b) {
		_transparent = b;
	}

	public boolean equals(Object o) {
		// Only another ExtColor's transparent flag is compared. hashCode ignores the flag, which
		// stays consistent because equal colours share RGB.
		return super.equals(o) && (!(o instanceof ExtColor) || ((ExtColor) o)._transparent == _transparent);
	}

	public int hashCode() {
		return super.hashCode();
	}
}
