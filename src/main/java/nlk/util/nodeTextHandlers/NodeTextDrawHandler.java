package nlk.util.nodeTextHandlers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Lays out and draws the text of a node. The text box has its top-left corner at (0,0):
 * getBounds2D gives its size and draw paints it there (the node translates the graphics).
 * TextDrawHandler draws plain text, MathMLDrawHandler a MathML label.
 */
public abstract class NodeTextDrawHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Horizontal alignment of lines: left, centre, right. */
	public static final int ALIGN_LEFT = 1, ALIGN_CENTER = 2, ALIGN_RIGHT = 3;

	protected String _text = "";
	protected Font _font = new Font("SansSerif", Font.PLAIN, 12);
	protected Color _color = Color.black;
	protected int _alignment = ALIGN_CENTER;
	/**
	 * Not serialized; after deserialization it is null, so the next getBounds2D or draw lays the
	 * text out again.
	 */
	protected transient Rectangle2D.Double _bounds;

	/** Sets what to draw and how; the layout is redone when anything changed. */
	public void setup(String text, Font font, Color color, int alignment) {
		text = text == null ? "" : text;
		// The colour does not change the size of the box, so a colour change alone keeps the
		// current layout.
		if (!text.equals(_text) || !font.equals(_font) || alignment != _alignment)
			_bounds = null;
		_text = text;
		_font = font;
		_color = color == null ? Color.black : color;
		_alignment = alignment;
	}

	public String getText() {
		return _text;
	}

	/** Lays the text out with frc (null: a default context). */
	public abstract void layout(FontRenderContext frc);

	/** The size of the text box, at (0,0). */
	public Rectangle2D.Double getBounds2D() {
		// When nothing has laid the text out yet, it is measured with the default context, not the
		// one draw will use.
		if (_bounds == null)
			layout(null);
		return _bounds;
	}

	/** Draws the text in the box at (0,0). */
	public abstract void draw(Graphics2D g);

	protected static FontRenderContext frc(FontRenderContext frc) {
		// The default context has an identity transform, antialiasing and fractional metrics.
		return frc != null ? frc : new FontRenderContext(null, true, true);
	}
}
