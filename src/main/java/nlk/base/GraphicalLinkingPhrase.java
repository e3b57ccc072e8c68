/*
 * Draws a linking phrase as a node with only its text showing; addDefaultStyles puts its defaults
 * under the same key prefix that getStylePrefix builds from this class name.
 */
package nlk.base;

/**
 * The drawing of a linking phrase: by default its text alone, on a transparent background
 * without a border.
 */
public class GraphicalLinkingPhrase extends GraphicalNode {
	private static final long serialVersionUID = 1L;

	public GraphicalLinkingPhrase(LinkingPhrase lp) {
		super(lp);
	}

	public LinkingPhrase getLinkingPhraseRef() {
		return (LinkingPhrase) getEntityRef();
	}

	public void setLinkingPhraseRef(LinkingPhrase lp) {
		setEntityRef(lp);
	}

	public static void addDefaultStyles(StyleSheet ss) {
		// A transparent ExtColor makes getColorStyle return null, so drawEntity fills nothing
		// behind the text.
		ExtColor transparent = new ExtColor(255, 255, 255);
		transparent.setTransparent(true);
		// A border.shape of 0 matches none of the three shapes, so hasBorder is false and no
		// outline is drawn.
		putDefaults(ss, "nlk.base.graphicallinkingphrase", new Object[] {
			"background.color", transparent,
			"border.shape", new Integer(0),
			"line.color", new ExtColor(0, 0, 0),
			"line.thickness", new Integer(1),
			"line.type", new Integer(LINE_SOLID),
			"text.font.name", "SansSerif",
			"text.font.size", new Integer(12),
			"text.font.style", new Integer(0),
			"text.color", new ExtColor(0, 0, 0),
			"text.horizontal_alignment", new Integer(2),
			"text.vertical_alignment", new Integer(4),
			"insets", new ExtInsets(1, 2, 1, 2),
		});
	}
}
