package core.util;

import java.awt.Rectangle;

/**
 * The part of a screen that windows may use (without task bars).
 */
public class ScreenInfo {
	public Rectangle rUsableBnds;

	public ScreenInfo(Rectangle usableBounds) {
		// The rectangle is kept as given, not copied.
		rUsableBnds = usableBounds;
	}
}
