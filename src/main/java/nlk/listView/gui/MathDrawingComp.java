/*
 * Paints a node's graphical form through its draw handler with antialiasing turned on, and sizes
 * itself to that handler's current bounds rounded up to whole pixels. Preferred size equals
 * minimum size, and both paint and paintComponent draw the same way, so the component shows only
 * the node drawing.
 */
package nlk.listView.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import nlk.base.GraphicalNode;

public class MathDrawingComp extends JComponent {
	
	private RenderingHints _renderHints;
	private GraphicalNode _gn;
	
	public MathDrawingComp(GraphicalNode gn) {
		super();
		_gn = gn;
		_renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	
	/**
	 * Each bound is rounded up so the drawing is never cut off; a width of 40.2 gives 41. The
	 * handler is asked on every call, so the size follows the node's current bounds.
	 */
	public Dimension getMinimumSize() {
		return new Dimension((int)Math.ceil(_gn.getDrawHandler().getBounds2D().width), 
							 (int)Math.ceil(_gn.getDrawHandler().getBounds2D().height));
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		// Replaces any hints already on this Graphics with antialiasing alone before the handler
		// draws.
		g2d.setRenderingHints(_renderHints);
		_gn.getDrawHandler().draw(g2d);	
	}
	
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setRenderingHints(_renderHints);
		_gn.getDrawHandler().draw(g2d);
	}
}
