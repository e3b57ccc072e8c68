package com.sun.jimi.core.options;

/**
 * Stand-in for outside code that is not served: the options of a JPEG written by
 * {@link com.sun.jimi.core.JimiWriter} (the quality, 0 to 100).
 */
public class JPGOptions {
	private int _quality = 75;

	/** Sets the quality, 0 (smallest) to 100 (best); values outside are clamped. */
	public void setQuality(int quality) {
		_quality = Math.max(0, Math.min(100, quality));
	}

	public int getQuality() {
		return _quality;
	}
}
