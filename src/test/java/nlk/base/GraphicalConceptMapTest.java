/*
 * Checks where getBackgroundImageBounds2D puts a 40 by 30 image, as set by style sheet keys. In
 * draw mode 2 with only x1,y1 the image keeps its own size from that corner. Adding x2 = 110
 * stretches the width to 110 - 10 = 100. In draw mode 1 no rectangle is returned.
 */
package nlk.base;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Test;

/** The map's background image, placed by the draw modes the editor sets. */
public class GraphicalConceptMapTest {
	/**
	 * Prefix of every background key; the draw mode and the corners are this key plus a suffix.
	 */
	static final String BG = "nlk.base.graphicalconceptmap.background.bitmap";

	@Test
	public void theBackgroundImageLiesInItsRectangleUntilRemoved() {
		GraphicalConceptMap gcm = new GraphicalConceptMap(new ConceptMap());
		StyleSheet ss = new StyleSheet();
		gcm.setStyleSheet(ss);
		ss.put(BG, new ImageIcon(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)));
		ss.put(BG + ".draw_mode", Integer.valueOf(2));
		ss.put(BG + ".x1", Integer.valueOf(10));
		ss.put(BG + ".y1", Integer.valueOf(20));
		DrawingContext dc = new DrawingContext();
		assertEquals(new Rectangle2D.Double(10, 20, 40, 30), gcm.getBackgroundImageBounds2D(dc));
		ss.put(BG + ".x2", Integer.valueOf(110));
		assertEquals(100, gcm.getBackgroundImageBounds2D(dc).width, 0);
		ss.put(BG + ".draw_mode", Integer.valueOf(1));
		assertNull(gcm.getBackgroundImageBounds2D(dc));
	}
}
