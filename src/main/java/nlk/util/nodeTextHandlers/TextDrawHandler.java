/*
 * Layout splits the text into lines, measures each line's width and one shared line height, and
 * caches the results in transient fields. Draw lays the text out first when that cache is empty,
 * then places each line by the alignment.
 */
package nlk.util.nodeTextHandlers;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Draws a node's plain-text label: one line per line of the label, each aligned left, centred
 * or right in the text box.
 */
public class TextDrawHandler extends NodeTextDrawHandler {
	private static final long serialVersionUID = 1L;

	private transient String[] _lines;
	private transient double[] _widths;
	private transient double _lineHeight;
	private transient double _ascent;

	public TextDrawHandler() {
	}

	public void layout(FontRenderContext frc) {
		frc = frc(frc);
		// The limit of -1 keeps trailing empty lines, so "a\n" gives two lines and a box two line
		// heights tall.
		_lines = _text.split("\r\n|\r|\n", -1);
		_widths = new double[_lines.length];
		LineMetrics lm = _font.getLineMetrics("Xg", frc);
		_lineHeight = lm.getAscent() + lm.getDescent() + lm.getLeading();
		_ascent = lm.getAscent();
		double w = 0;
		for (int i = 0; i < _lines.length; i++) {
			_widths[i] = _lines[i].length() == 0 ? 0 : _font.getStringBounds(_lines[i], frc).getWidth();
			w = Math.max(w, _widths[i]);
		}
		_bounds = new Rectangle2D.Double(0, 0, Math.ceil(w), Math.ceil(_lineHeight * _lines.length));
	}

	public void draw(Graphics2D g) {
		// The cache is empty after deserialization, since the fields are transient, and after
		// setup changes the text, font or alignment.
		if (_bounds == null || _lines == null)
			layout(g.getFontRenderContext());
		g.setFont(_font);
		g.setColor(_color);
		for (int i = 0; i < _lines.length; i++) {
			double x = 0;
			if (_alignment == ALIGN_CENTER)
				x = (_bounds.width - _widths[i]) / 2;
			else if (_alignment == ALIGN_RIGHT)
				x = _bounds.width - _widths[i];
			// The y value is the baseline: the top of line i plus the ascent.
			g.drawString(_lines[i], (float) x, (float) (i * _lineHeight + _ascent));
		}
	}
}
