/*
 * Plays one builder's presentation full screen, drawing the current slide's entities onto a plain
 * white page. Keys and clicks on the SlideView move through the slides by calling back into the
 * builder, which holds the current slide and the playing state. After each move, the builder goes
 * through PresentationMod to repaint this window. The builder is set through setBuilder and may be
 * null; without a builder, the page stays blank and Escape closes the window through the module.
 */
package nlk.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

import core.util.ScreenInfo;
import core.util.SysUtils;

import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ResourceGroup;
import nlk.cmap.CMapWnd;

/**
 * The (undecorated) window a presentation plays in: it covers the screen of the map window and shows the
 * current slide's part of the map (with the connections between the nodes shown), scaled to
 * fit. A click, Space, Enter, Right or Page Down goes to the next slide (past the last it ends);
 * Left, Backspace or Page Up goes back; Escape ends the play.
 */
public class PresentationFullScreenViewer extends JFrame {
	private static final long serialVersionUID = 1L;

	protected PresentationMod _presMod;
	protected PresentationBuilderPanel _builder;
	protected SlideView _view = new SlideView();

	public PresentationFullScreenViewer(PresentationMod presMod, CMapWnd cwnd) {
		_presMod = presMod;
		setUndecorated(true);
		setAlwaysOnTop(false);
		// Uses the usable bounds of the screen holding the map window's top-left corner, or of the
		// screen holding the origin when there is no window.
		ScreenInfo si = SysUtils.getScreenContaining(cwnd == null ? new java.awt.Point(0, 0) : cwnd.getLocation());
		setBounds(si.rUsableBnds);
		setContentPane(_view);
		setFocusableWindowState(true);
		// The key listener is on the view, so the view must be focusable; show() then asks for
		// focus for it.
		_view.setFocusable(true);
		_view.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ESCAPE:
					end();
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_SPACE:
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_DOWN:
					next();
					break;
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_UP:
					// Going back from the first slide asks for slide -1, so showSlide returns
					// false and nothing happens; only going forward can end the play.
					if (_builder != null)
						_builder.showSlide(_builder.getSelectedSlide() - 1);
					break;
				}
			}
		});
		_view.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				next();
			}
		});
	}

	public PresentationBuilderPanel getCurrentBuilder() {
		return _builder;
	}

	public void setBuilder(PresentationBuilderPanel pbp) {
		_builder = pbp;
		refresh();
	}

	public void refresh() {
		_view.repaint();
	}

	/** Shows the window in front, taking the keys (PresentationMod calls show()). */
	public void show() {
		super.show();
		toFront();
		_view.requestFocusInWindow();
	}

	protected void next() {
		// showSlide returns false past the last slide, and also when the builder is not playing;
		// both cases end the play.
		if (_builder != null && !_builder.showSlide(_builder.getSelectedSlide() + 1))
			end();
	}

	protected void end() {
		if (_builder != null)
			_builder.endPlay();
		else
			_presMod.closeFullScreen(null, true);
	}

	/** Paints the current slide. */
	protected class SlideView extends JComponent {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			// Draws on a copy, so the translate and scale below do not stay on the shared
			// Graphics; the finally block disposes of it.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setColor(Color.white);
				g2.fillRect(0, 0, getWidth(), getHeight());
				if (_builder == null)
					return;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				GraphicalConceptMap gcm = _builder.getCMapComponent().getGraphicalConceptMapRef();
				Vector shown = slideContents(gcm, _builder.getSlideEntities(_builder.getSelectedSlide()));
				DrawingContext dc = new DrawingContext();
				dc.styleSheet = gcm.getStyleSheet();
				dc.graphics = g2;
				gcm.computeGraphicalData(dc);
				Rectangle r = null;
				for (int i = 0; i < shown.size(); i++) {
					Rectangle b = ((GraphicalEntity) shown.elementAt(i)).getBounds(dc);
					r = r == null ? new Rectangle(b) : r.union(b);
				}
				// The union is null when no entity of the slide is left in the map, and then only
				// the white page shows.
				if (r == null)
					return;
				r.grow(20, 20);
				// The scale fits the padded box in both directions and is capped at 3. For
				// example, a 1000x800 view and a 400x200 box give min(2.5, 4) = 2.5.
				double scale = Math.min(Math.min((double) getWidth() / r.width, (double) getHeight() / r.height), 3.0);
				// Centres the scaled box. With a box at (100, 50) sized 400x200 and a scale of
				// 2.5, this gives (1000-1000)/2-250 = -250 and (800-500)/2-125 = 25.
				g2.translate((getWidth() - r.width * scale) / 2 - r.x * scale, (getHeight() - r.height * scale) / 2 - r.y * scale);
				g2.scale(scale, scale);
				dc.dScaleFactor = scale;
				for (int i = 0; i < shown.size(); i++)
					((GraphicalEntity) shown.elementAt(i)).drawEntity(dc);
			} catch (RuntimeException xcp) {
				xcp.printStackTrace();
			} finally {
				g2.dispose();
			}
		}
	}

	/**
	 * What a slide shows, in drawing order: its connections and the connections between its
	 * nodes, then its nodes, then the resource groups of those nodes.
	 */
	protected static Vector slideContents(GraphicalConceptMap gcm, Vector slideEntities) {
		Vector nodes = new Vector(), lines = new Vector(), groups = new Vector();
		for (int i = 0; i < slideEntities.size(); i++) {
			Object o = slideEntities.elementAt(i);
			if (o instanceof GraphicalNode)
				nodes.addElement(o);
			else if (o instanceof GraphicalConnection)
				lines.addElement(o);
		}
		// Adds each visible connection whose two end nodes are both in the slide, unless the slide
		// already lists it.
		for (Enumeration e = gcm.getVisibleConnections().elements(); e.hasMoreElements();) {
			GraphicalEntity gc = (GraphicalEntity) e.nextElement();
			Connection c = (Connection) gc.getEntityRef();
			if (!lines.contains(gc) && shows(nodes, c.getFirstNodeRef(), gcm) && shows(nodes, c.getSecondNodeRef(), gcm))
				lines.addElement(gc);
		}
		for (int i = 0; i < nodes.size(); i++)
			for (Enumeration e = ((GraphicalNode) nodes.elementAt(i)).getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
				GraphicalEntity g = ((ResourceGroup) e.nextElement()).getGraphicalRepRef(gcm.getId());
				if (g != null)
					groups.addElement(g);
			}
		// Lines come first and groups last, so nodes are painted over connections and groups over
		// nodes.
		Vector all = new Vector(lines);
		all.addAll(nodes);
		all.addAll(groups);
		return all;
	}

	protected static boolean shows(Vector nodes, nlk.base.Node n, GraphicalConceptMap gcm) {
		// A missing end node counts as not shown, so the connection is left out.
		return n != null && nodes.contains(n.getGraphicalRepRef(gcm.getId()));
	}
}
