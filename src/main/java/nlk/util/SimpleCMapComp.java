package nlk.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import core.base.Core;
import core.base.Module;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;

/**
 * A read-only drawing of a graphical map, for printing, export and previews: the drawn part of
 * the map with a margin, optionally with the map's header and footer text, at its own scale or
 * scaled and centred to the component's size. When browsable, clicks on entities are reported to
 * its SimpleCMapEventListeners. exportMapToImageFile writes a map as a JPEG, PNG, GIF or BMP file.
 */
public class SimpleCMapComp extends JComponent {
	private static final long serialVersionUID = 1L;

	/** The renderer of the export in progress, so that a cancelled export can clean it up. */
	public static SimpleCMapComp _tempScmc = null;

	/**
	 * Added on each side: a 200x100 drawn area becomes 220x120, starting 10 pixels up and left.
	 */
	protected static final int MARGIN = 10;

	protected GraphicalConceptMap _gcm;
	protected DrawingContext _dc = new DrawingContext();
	protected double _scale = 1.0;
	protected boolean _drawHeadersAndFooters;
	protected boolean _centerMap;
	protected boolean _scaleMap;
	protected boolean _browsable;
	protected Core _core;
	protected Module _module;
	protected Vector _listeners = new Vector();
	protected Rectangle _mapBounds;

	public SimpleCMapComp(GraphicalConceptMap gcm) {
		_gcm = gcm;
		setBackground(Color.white);
		setForeground(Color.black);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setOpaque(true);
		// Exporters draw it without a parent, so it carries its own size.
		setSize(getPreferredSize());
		MouseAdapter ma = new MouseAdapter() {
			// Clicks count only while browsable; listeners get only clicks that hit an entity.
			public void mouseClicked(MouseEvent me) {
				if (!_browsable)
					return;
				GraphicalEntity ge = getEntityAt(me.getPoint());
				if (ge != null)
					fireClicked(ge);
			}

			public void mouseMoved(MouseEvent me) {
				if (_browsable)
					setCursor(Cursor.getPredefinedCursor(getEntityAt(me.getPoint()) != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	public GraphicalConceptMap getGraphicalConceptMapRef() {
		return _gcm;
	}

	public void drawHeadersAndFooters(boolean b) {
		_drawHeadersAndFooters = b;
		// Headers and footers change the size, so the layout is computed again. Centring and
		// scaling only change the per-paint layout, so a repaint is enough.
		redrawMap();
	}

	public void centerMapOnComponent(boolean b) {
		_centerMap = b;
		repaint();
	}

	public void scaleMapToComponent(boolean b) {
		_scaleMap = b;
		repaint();
	}

	/** The scale used when the map is not scaled to the component. */
	public void setScaleFactor(double scale) {
		// A scale of zero or below is ignored and the previous scale is kept.
		if (scale > 0)
			_scale = scale;
		redrawMap();
	}

	public void setBrowsable(boolean b, Core core, Module module) {
		_browsable = b;
		_core = core;
		_module = module;
	}

	public void addSimpleCMapEventListener(SimpleCMapEventListener l) {
		// A listener added twice is told once.
		if (!_listeners.contains(l))
			_listeners.addElement(l);
	}

	protected void fireClicked(GraphicalEntity ge) {
		SimpleCMapEvent evt = new SimpleCMapEvent(this, ge);
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (Enumeration e = ((Vector) _listeners.clone()).elements(); e.hasMoreElements();)
			((SimpleCMapEventListener) e.nextElement()).graphicalEntityClicked(evt);
	}

	public DrawingContext getDrawingContext() {
		// Laid out first, so the scale and translation match the current size and settings.
		layoutMap();
		return _dc;
	}

	/** Computes the map's layout and drops what was computed before. */
	public void redrawMap() {
		// The cached bounds are dropped before the size is taken, so the new size uses the current
		// map.
		_mapBounds = null;
		setSize(getPreferredSize());
		layoutMap();
		revalidate();
		repaint();
	}

	/** Forgets the computed layout (it is computed again when needed). */
	public void cleanUpComputedData() {
		_mapBounds = null;
		_dc.graphics = null;
	}

	/** True when every image of the map (its background and the nodes' backgrounds) is loaded. */
	public boolean areAllImagesRasterized() {
		if (_gcm == null)
			return true;
		Vector all = _gcm.getVisibleNodes();
		// The map itself is checked along with its nodes, for its own background image.
		all.addElement(_gcm);
		for (int i = 0; i < all.size(); i++) {
			Object img = ((GraphicalEntity) all.elementAt(i)).getStyle(_dc, "background.bitmap");
			// An ImageIcon still loading, or an ExtIcon of a Java-readable type with no image yet,
			// means the images are not ready.
			if (img instanceof ImageIcon && ((ImageIcon) img).getImageLoadStatus() == MediaTracker.LOADING)
				return false;
			if (img instanceof ExtIcon && ((ExtIcon) img).isImageSupportedByJava() && ((ExtIcon) img).getImage() == null)
				return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ layout

	/** The drawn part of the map (the canvas when nothing is drawn), with the margin. */
	protected Rectangle mapBounds() {
		// Cached until redrawMap or cleanUpComputedData. Centring and scaling do not affect it.
		if (_mapBounds == null) {
			Rectangle2D r = _gcm == null ? new Rectangle() : _gcm.getPrintBounds2D(_dc);
			// Empty print bounds fall back to the whole canvas from 0,0, or 100x100 without a map.
			// With the margin, 100x100 becomes -10,-10 120x120.
			Rectangle b = r.isEmpty() ? new Rectangle(0, 0, _gcm == null ? 100 : _gcm.getCanvasWidth(), _gcm == null ? 100 : _gcm.getCanvasHeight()) : r.getBounds();
			b.grow(MARGIN, MARGIN);
			_mapBounds = b;
		}
		return _mapBounds;
	}

	protected String headerText() {
		ConceptMap cm = _gcm == null ? null : _gcm.getConceptMapRef();
		// Trimmed text only when headers are on and the map has one. Otherwise "", which measures
		// 0 wide and 0 high.
		return _drawHeadersAndFooters && cm != null && cm.getHeaderText() != null ? cm.getHeaderText().trim() : "";
	}

	protected String footerText() {
		ConceptMap cm = _gcm == null ? null : _gcm.getConceptMapRef();
		return _drawHeadersAndFooters && cm != null && cm.getFooterText() != null ? cm.getFooterText().trim() : "";
	}

	protected Font textFont() {
		return new Font("SansSerif", Font.PLAIN, 12);
	}

	protected int textHeight(String s) {
		if (s.length() == 0)
			return 0;
		FontMetrics fm = getFontMetrics(textFont());
		// Lines times line height, plus 8 for padding: two lines of 15 give 38. Always measured at
		// scale 1.
		return s.split("\n").length * fm.getHeight() + 8;
	}

	protected int textWidth(String s) {
		if (s.length() == 0)
			return 0;
		FontMetrics fm = getFontMetrics(textFont());
		int w = 0;
		for (String line : s.split("\n"))
			w = Math.max(w, fm.stringWidth(line));
		// The widest line plus the same 8 of padding.
		return w + 8;
	}

	/** The size of the drawing at scale 1: the map, as wide as its widest header or footer line. */
	protected Dimension naturalSize() {
		Rectangle b = mapBounds();
		String header = headerText(), footer = footerText();
		// A 220x120 map with a 38-pixel header and no footer gives 220x158.
		return new Dimension(Math.max(b.width, Math.max(textWidth(header), textWidth(footer))), b.height + textHeight(header) + textHeight(footer));
	}

	public Dimension getPreferredSize() {
		Dimension d = naturalSize();
		// Rounded up so the scaled drawing is never cut: 221 at scale 1.5 gives 332.
		return new Dimension((int) Math.ceil(d.width * _scale), (int) Math.ceil(d.height * _scale));
	}

	/** Sets the scale and translation of the drawing context for the component's size. */
	protected void layoutMap() {
		Dimension nat = naturalSize();
		double scale = _scale;
		// The smaller ratio keeps the aspect: 220x158 in 440x240 gives min(2, 1.519) = 1.519.
		if (_scaleMap && getWidth() > 0 && getHeight() > 0)
			scale = Math.min(getWidth() / (double) nat.width, getHeight() / (double) nat.height);
		double ox = 0, oy = 0;
		if (_centerMap && getWidth() > 0 && getHeight() > 0) {
			// Clamped at 0, so a map larger than the component starts at the top-left.
			ox = Math.max(0, (getWidth() - nat.width * scale) / 2);
			oy = Math.max(0, (getHeight() - nat.height * scale) / 2);
		}
		Rectangle b = mapBounds();
		_dc.dScaleFactor = scale;
		_dc.styleSheet = _gcm == null ? null : _gcm.getStyleSheet();
		// Moves the bounds' corner to the origin and centres the map in the natural width when a
		// header is wider. The halving is integer division before scaling: natural 300, map 220
		// gives 40. The header's height pushes the map down.
		_dc.dTransX = ox + (nat.width - b.width) / 2 * scale - b.x * scale;
		_dc.dTransY = oy + textHeight(headerText()) * scale - b.y * scale;
	}

	/** A rectangle in map coordinates as it lies on the component. */
	public Rectangle convertFromMapToComponentSpace(Rectangle r) {
		layoutMap();
		double s = _dc.dScaleFactor;
		// Each field is rounded on its own, so the width may differ by a pixel from the rounded
		// right edge minus the rounded left edge.
		return new Rectangle((int) Math.round(r.x * s + _dc.dTransX), (int) Math.round(r.y * s + _dc.dTransY), (int) Math.round(r.width * s), (int) Math.round(r.height * s));
	}

	/** The topmost node or connection under the component point, or null. */
	protected GraphicalEntity getEntityAt(Point p) {
		layoutMap();
		// The inverse of the layout transform, floored to whole map units.
		int x = (int) Math.floor((p.x - _dc.dTransX) / _dc.dScaleFactor), y = (int) Math.floor((p.y - _dc.dTransY) / _dc.dScaleFactor);
		Vector nodes = _gcm.getVisibleNodes();
		// Nodes are tried before connections, and the last in each list first, so the one drawn on
		// top wins.
		for (int i = nodes.size() - 1; i >= 0; i--)
			if (((GraphicalEntity) nodes.elementAt(i)).isPtInSelectableArea(_dc, x, y))
				return (GraphicalEntity) nodes.elementAt(i);
		Vector conns = _gcm.getVisibleConnections();
		for (int i = conns.size() - 1; i >= 0; i--)
			if (((GraphicalEntity) conns.elementAt(i)).isPtInSelectableArea(_dc, x, y))
				return (GraphicalEntity) conns.elementAt(i);
		return null;
	}

	// ------------------------------------------------------------------ painting

	public void paint(Graphics g) {
		// Works on a copy, so hints and transforms do not leak into the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// A component never sized, such as one painted straight into an image, fills its
			// preferred size.
			Dimension size = getWidth() > 0 ? getSize() : getPreferredSize();
			g2.setColor(Color.white);
			g2.fillRect(0, 0, size.width, size.height);
			if (_gcm == null)
				return;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			layoutMap();
			double s = _dc.dScaleFactor;
			Rectangle b = mapBounds();
			// Only the map is drawn through the translated, scaled copy. Header and footer are
			// placed in component space with the scale applied by hand.
			Graphics2D gm = (Graphics2D) g2.create();
			gm.translate(_dc.dTransX, _dc.dTransY);
			gm.scale(s, s);
			// The graphics is held by the context only while drawing and is cleared in the
			// finally.
			_dc.graphics = gm;
			// Graphical data is computed before drawing so it reflects this context's scale and
			// style sheet.
			_gcm.computeGraphicalData(_dc);
			_gcm.drawEntity(_dc);
			gm.dispose();
			// The header ends at the top of the map bounds, and the footer starts at their bottom.
			paintText(g2, headerText(), (int) Math.round(_dc.dTransY + b.y * s - textHeight(headerText()) * s), s, b);
			paintText(g2, footerText(), (int) Math.round(_dc.dTransY + (b.y + b.height) * s), s, b);
		} finally {
			_dc.graphics = null;
			g2.dispose();
		}
	}

	private void paintText(Graphics2D g, String text, int top, double s, Rectangle b) {
		if (text.length() == 0)
			return;
		Font f = textFont();
		// The font scales with the drawing: 12 points at scale 1.5 becomes 18.
		g.setFont(f.deriveFont((float) (f.getSize2D() * s)));
		g.setColor(Color.black);
		// Advances that scale with the drawing, so that a line is as wide at any print or preview scale.
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n");
		// Lines are centred on the map bounds, not on the natural width.
		double left = _dc.dTransX + b.x * s, width = b.width * s;
		for (int i = 0; i < lines.length; i++) {
			int w = fm.stringWidth(lines[i]);
			// The baseline sits below 4 scaled pixels of padding (half of textHeight's 8), one
			// line height per line, less the descent.
			g.drawString(lines[i], (int) (left + (width - w) / 2), top + (int) (4 * s) + (i + 1) * fm.getHeight() - fm.getDescent());
		}
	}

	// ------------------------------------------------------------------ export

	public static void exportMapToImageFile(GraphicalConceptMap gcm, String path, int quality) throws IOException {
		// Scale 1, without header or footer.
		exportMapToImageFile(gcm, path, quality, 1.0, false);
	}

	/**
	 * Writes the map to path as an image of the type its extension names (JPEG when it names none
	 * known), at the scale, with the header and footer when asked; quality (0 to 100) is for JPEG.
	 */
	public static void exportMapToImageFile(GraphicalConceptMap gcm, String path, int quality, double scale, boolean headersAndFooters) throws IOException {
		SimpleCMapComp scmc = new SimpleCMapComp(gcm);
		_tempScmc = scmc;
		try {
			scmc._drawHeadersAndFooters = headersAndFooters;
			// A scale of zero or below exports at scale 1.
			scmc._scale = scale > 0 ? scale : 1.0;
			Dimension d = scmc.getPreferredSize();
			scmc.setSize(d);
			// The extension is compared in lower case: "map.PNG" writes PNG. Any other extension,
			// "jpg" included, or none, writes JPEG.
			String ext = path.lastIndexOf('.') < 0 ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			String format = ext.equals("png") ? "png" : ext.equals("gif") ? "gif" : ext.equals("bmp") ? "bmp" : "jpeg";
			// At least 1x1, since a BufferedImage cannot have a zero side. Only PNG keeps an alpha
			// channel.
			BufferedImage img = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			scmc.paint(g);
			g.dispose();
			File f = new File(path);
			if (!format.equals("jpeg")) {
				// ImageIO.write returns false when it has no writer for the format, and that
				// becomes an IOException.
				if (!ImageIO.write(img, format, f))
					throw new IOException("No writer for " + format);
				return;
			}
			ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam p = w.getDefaultWriteParam();
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Quality is clamped to 0..100 and mapped to 0.0..1.0: 85 gives 0.85.
			p.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
			// The old file is removed first, so none of an older, longer file is left behind the
			// new image.
			if (f.exists())
				f.delete();
			ImageOutputStream out = ImageIO.createImageOutputStream(f);
			try {
				w.setOutput(out);
				w.write(null, new IIOImage(img, null, null), p);
			} finally {
				// The stream is closed and the writer released even when writing fails.
				out.close();
				w.dispose();
			}
		} finally {
			// _tempScmc is cleared only if it still points to this renderer, since a later export
			// may have replaced it.
			scmc.cleanUpComputedData();
			if (_tempScmc == scmc)
				_tempScmc = null;
		}
	}
}
