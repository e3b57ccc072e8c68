/*
 * Draws a concept as a node box and supplies its default styles, which DrawingContext's static
 * block puts into the program-wide default sheet.
 */
package nlk.base;

/**
 * The drawing of a concept: a node box, by default a rounded rectangle with a light
 * background.
 */
public class GraphicalConcept extends GraphicalNode {
	private static final long serialVersionUID = 1L;

	public GraphicalConcept(Concept c) {
		super(c);
	}

	public Concept getConceptRef() {
		// The cast holds only while the entity reference is a Concept, as the constructor sets it.
		return (Concept) getEntityRef();
	}

	public static void addDefaultStyles(StyleSheet ss) {
		// Keys are passed as name-value pairs with the prefix; the insets leave 4 above and below
		// the text and 6 at left and right.
		putDefaults(ss, "nlk.base.graphicalconcept", new Object[] {
			"background.color", new ExtColor(237, 244, 246),
			"border.shape", new Integer(SHAPE_ROUNDED_RECTANGLE),
			"line.color", new ExtColor(0, 0, 0),
			"line.thickness", new Integer(1),
			"line.type", new Integer(LINE_SOLID),
			"text.font.name", "SansSerif",
			"text.font.size", new Integer(12),
			"text.font.style", new Integer(0),
			"text.color", new ExtColor(0, 0, 0),
			"text.horizontal_alignment", new Integer(2),
			"text.vertical_alignment", new Integer(4),
			"insets", new ExtInsets(4, 6, 4, 6),
		});
	}
}
