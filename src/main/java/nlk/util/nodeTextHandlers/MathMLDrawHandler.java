package nlk.util.nodeTextHandlers;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

/**
 * Draws a node label written in MathML (it starts with "&lt;math"). This handler does not
 * typeset the formula: it draws the label's text content plainly, on one line, with the tags
 * removed and entities such as &amp;lt; decoded.
 */
public class MathMLDrawHandler extends NodeTextDrawHandler {
	private static final long serialVersionUID = 1L;

	private TextDrawHandler _plain = new TextDrawHandler();

	public MathMLDrawHandler() {
	}

	/** True if the label is MathML. */
	public static boolean isMathML(String label) {
		// Leading white space and case are ignored: "  <MATH>" counts.
		return label != null && label.trim().toLowerCase().startsWith("<math");
	}

	/** The text content of the MathML, separated by spaces. */
	public static String getPlainText(String mathml) {
		// Tags become spaces so that adjacent elements do not run together: "<mi>x</mi><mo>+</mo>"
		// gives "x +".
		String s = mathml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		// &amp; is decoded last, so "&amp;lt;" gives "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	public void layout(FontRenderContext frc) {
		_plain.setup(getPlainText(_text), _font, _color, _alignment);
		_plain.layout(frc);
		_bounds = _plain.getBounds2D();
	}

	public void draw(Graphics2D g) {
		// Draws work even when layout was not called first.
		if (_bounds == null)
			layout(g.getFontRenderContext());
		// Set up again, so the drawing uses the current text, font, colour and alignment even if
		// they changed after layout.
		_plain.setup(getPlainText(_text), _font, _color, _alignment);
		_plain.draw(g);
	}
}
