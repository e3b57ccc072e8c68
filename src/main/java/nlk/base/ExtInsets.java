package nlk.base;

import java.awt.Insets;

/**
 * Insets stored in style sheets (e.g. the space between a node's border and its text).
 */
public class ExtInsets extends Insets {
	private static final long serialVersionUID = 1L;

	/**
	 * The argument order is top, left, bottom, right, as in java.awt.Insets.
	 */
	public ExtInsets(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}
}
