package nlk.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A stack of layers (the map canvas and whatever modules lay over it), each as big as the whole;
 * the first layer added is at the bottom. It is as big as its largest layer wants, and fills the
 * scroll pane it is shown in when that is bigger.
 */
public class LayerManagerComponent extends JLayeredPane implements Scrollable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each added layer takes the next layer number, so later layers paint over earlier ones.
	 * Numbers are not reused after a removal.
	 */
	protected int _nextLayer = 0;

	public LayerManagerComponent() {
		setLayout(new LayoutManager() {
			public void addLayoutComponent(String name, Component comp) {
			}

			public void removeLayoutComponent(Component comp) {
			}

			public Dimension preferredLayoutSize(Container parent) {
				return getPreferredSize();
			}

			// The pane can be squeezed to nothing; a scroll pane is what keeps it at its preferred
			// size.
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(0, 0);
			}

			// Every layer gets the full bounds, so all layers share one coordinate space.
			public void layoutContainer(Container parent) {
				Component[] c = getComponents();
				for (int i = 0; i < c.length; i++)
					c[i].setBounds(0, 0, getWidth(), getHeight());
			}
		});
	}

	/** Adds a layer on top of the others. */
	public void addLayer(Component layer) {
		add(layer, Integer.valueOf(_nextLayer++));
		revalidate();
	}

	public void removeLayer(Component layer) {
		remove(layer);
		revalidate();
	}

	/**
	 * Width and height are maximised separately: layers of 300x100 and 200x400 give 300x400. With
	 * no layers the size is 0x0.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(0, 0);
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++) {
			Dimension p = c[i].getPreferredSize();
			d.width = Math.max(d.width, p.width);
			d.height = Math.max(d.height, p.height);
		}
		return d;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One 16-pixel unit less than the visible extent, so a page scroll keeps a strip of the
		// old view: a 500-pixel height scrolls by 484.
		return orientation == SwingConstants.VERTICAL ? visibleRect.height - 16 : visibleRect.width - 16;
	}

	public boolean getScrollableTracksViewportWidth() {
		// Stretches to the viewport only when the viewport is larger; otherwise the pane keeps its
		// preferred size and scrolls.
		return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
	}

	public boolean getScrollableTracksViewportHeight() {
		return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
	}
}
