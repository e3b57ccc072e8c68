package nlk.base;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * What graphical entities draw on and measure with. Entities draw in map coordinates: whoever
 * paints sets the Graphics2D transform (translate by dTransX/dTransY, scale by dScaleFactor),
 * so a map point p is at (p.x*dScaleFactor + dTransX, p.y*dScaleFactor + dTransY) on the
 * component. bDrawSimple asks for a quick drawing without images and decorations. styleSheet
 * is the map's sheet; defaultStyleSheet holds the program's defaults (filled through the
 * Graphical*.addDefaultStyles).
 */
public class DrawingContext implements Serializable {
	private static final long serialVersionUID = 1L;

	public static StyleSheet defaultStyleSheet = new StyleSheet("Default");

	static {
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
	}

	/**
	 * This is transient, so it is null after deserialization. Drawing code returns early when it
	 * is null.
	 */
	public transient Graphics2D graphics;
	public double dScaleFactor = 1.0;
	public double dTransX;
	public double dTransY;
	public boolean bDrawSimple;
	public StyleSheet styleSheet;

	public DrawingContext() {
	}
}
