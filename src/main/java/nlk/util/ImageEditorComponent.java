package nlk.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import core.base.CoreDialog;
import core.util.I18N;

/**
 * Crops and resizes an image: the user drags a rectangle over the image to crop it, types the
 * new size or picks one of the suggested sizes (the image is fitted into it keeping its
 * proportions). Shown in a dialog with OK and Cancel buttons.
 */
public class ImageEditorComponent extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Told of errors while editing; code -1 is "out of memory". */
	public static interface ImageEditorCompErrorHandler {
		public void handleError(int errorCode);
	}

	/**
	 * The view's longest side is at most 400 pixels. Larger images are scaled down, and smaller
	 * ones are never enlarged.
	 */
	protected static final int VIEW_SIZE = 400;

	protected I18N _i18n = new I18N(this);
	protected BufferedImage _image = null;
	protected BufferedImage _result = null;
	/** the crop rectangle in image pixels, null for the whole image */
	protected Rectangle _crop = null;
	protected boolean _exitedOK = false;
	/**
	 * Set while the code fills the size fields, so SizeListener does not react to its own changes
	 * and bounce between the two fields.
	 */
	protected boolean _ignoreChange = false;
	protected ImageEditorCompErrorHandler _errorHandler = null;
	protected CoreDialog _dlg = null;
	protected Vector _suggestedSizes = new Vector();

	protected ImageView _view = new ImageView();
	protected WholeNumberField _width = new WholeNumberField(0, 5);
	protected WholeNumberField _height = new WholeNumberField(0, 5);
	protected JCheckBox _keepRatio;
	protected JLabel _suggestionsLabel = new JLabel();
	protected JComboBox _suggestions = new JComboBox();
	protected JPanel _suggestionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected JPanel _okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected JPanel _bkgndClipartPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public ImageEditorComponent() {
		super(new BorderLayout());
		_keepRatio = new JCheckBox(_i18n.getString("Keep_Proportions"), true);
		JButton whole = new JButton(_i18n.getString("Whole_Image"));
		whole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCrop(null);
			}
		});
		JPanel sizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sizePanel.add(new JLabel(_i18n.getString("Width")));
		sizePanel.add(_width);
		sizePanel.add(new JLabel(_i18n.getString("Height")));
		sizePanel.add(_height);
		sizePanel.add(_keepRatio);
		sizePanel.add(whole);
		_width.getDocument().addDocumentListener(new SizeListener(true));
		_height.getDocument().addDocumentListener(new SizeListener(false));

		_suggestionsPanel.add(_suggestionsLabel);
		_suggestionsPanel.add(_suggestions);
		_suggestionsPanel.setVisible(false);
		_suggestions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = _suggestions.getSelectedIndex();
				// JComboBox fires this action on changes made in code too: when the first item is
				// added, and with index -1 when all items are removed. The bounds check covers
				// both.
				if (i >= 0 && i < _suggestedSizes.size())
					fitInto((Dimension) _suggestedSizes.elementAt(i));
			}
		});

		_okCancelPanel.add(exitButton(_i18n.getString("OK"), true));
		_okCancelPanel.add(exitButton(_i18n.getString("Cancel"), false));
		_okCancelPanel.setVisible(false);
		_bkgndClipartPanel.add(exitButton(_i18n.getString("Use_As_Background"), true));
		_bkgndClipartPanel.add(exitButton(_i18n.getString("Use_As_Clipart"), true));
		_bkgndClipartPanel.setVisible(false);

		Box south = Box.createVerticalBox();
		south.add(new JLabel(_i18n.getString("Crop_Hint")));
		south.add(sizePanel);
		south.add(_suggestionsPanel);
		south.add(_bkgndClipartPanel);
		south.add(_okCancelPanel);
		_view.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(_view, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public void setImage(BufferedImage image) {
		_image = image;
		// Cleared so an edit of the previous image is never returned for this one.
		_result = null;
		// Also resets the size fields to the full image size.
		setCrop(null);
	}

	/** Shows OK and Cancel buttons that close the dialog. */
	public void showOkayCancelBtns(CoreDialog dlg) {
		_dlg = dlg;
		_okCancelPanel.setVisible(true);
	}

	/** Shows or hides the buttons that accept the image as a background or as a clip art. */
	public void showBkgndAndClipartButtons(boolean show) {
		_bkgndClipartPanel.setVisible(show);
	}

	/** Offers sizes (Dimensions) the image can be fitted into. */
	public void showSuggestions(String title, Vector sizes) {
		// Stored before the items are added, because adding the first item fires the listener
		// above, which reads this vector.
		_suggestedSizes = new Vector(sizes);
		_suggestionsLabel.setText(title);
		_suggestions.removeAllItems();
		for (int i = 0; i < sizes.size(); i++) {
			Dimension d = (Dimension) sizes.elementAt(i);
			_suggestions.addItem(d.width + " x " + d.height);
		}
		_suggestionsPanel.setVisible(!sizes.isEmpty());
	}

	/** Picks the suggestion at the index, fitting the image into it. */
	public void setDefault(int index) {
		if (index >= 0 && index < _suggestions.getItemCount())
			_suggestions.setSelectedIndex(index);
	}

	public void setErrorHandler(ImageEditorCompErrorHandler handler) {
		_errorHandler = handler;
	}

	public boolean exitedOK() {
		return _exitedOK;
	}

	/** The cropped and resized image, or null when the user left the image as it was. */
	public BufferedImage getImage() {
		return _result;
	}

	/** Sets the crop (null for the whole image) and resets the size to the cropped size. */
	protected void setCrop(Rectangle crop) {
		_crop = crop;
		Rectangle r = getSourceRect();
		// A new crop starts at scale 1: the fields take the crop's own size.
		setSizeFields(r.width, r.height);
		_view.repaint();
	}

	protected Rectangle getSourceRect() {
		if (_crop != null)
			return _crop;
		return _image == null ? new Rectangle() : new Rectangle(0, 0, _image.getWidth(), _image.getHeight());
	}

	protected void setSizeFields(int w, int h) {
		// The flag covers both calls, so the width change does not rescale the height from the old
		// value.
		_ignoreChange = true;
		_width.setValue(w);
		_height.setValue(h);
		_ignoreChange = false;
	}

	/** The largest size with the proportions of the cropped image that fits in d. */
	protected void fitInto(Dimension d) {
		Rectangle r = getSourceRect();
		if (r.width <= 0 || r.height <= 0)
			return;
		// Cropped 800 x 600 into 400 x 400: s = min(0.5, 0.667) = 0.5, giving 400 x 300.
		double s = Math.min((double) d.width / r.width, (double) d.height / r.height);
		// Each side is at least 1 pixel, even for a very thin crop.
		setSizeFields(Math.max(1, (int) Math.round(r.width * s)), Math.max(1, (int) Math.round(r.height * s)));
	}

	/**
	 * Makes the edited image. Nothing is made when the image is unchanged.
	 * @return false when there was not enough memory (the error handler is told, code -1)
	 */
	protected boolean makeResult() {
		_result = null;
		Rectangle r = getSourceRect();
		// The sizes come from the fields, so with Keep Proportions off they may stretch the image.
		int w = _width.getValue(), h = _height.getValue();
		if (_image == null || w <= 0 || h <= 0)
			return true;
		// An unchanged image leaves _result null; getImage then returns null, meaning the original
		// stands.
		if (_crop == null && w == _image.getWidth() && h == _image.getHeight())
			return true;
		try {
			// ARGB keeps any transparency of the source.
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// Scales the source rectangle r into the whole w x h target.
			g.drawImage(_image, 0, 0, w, h, r.x, r.y, r.x + r.width, r.y + r.height, null);
			g.dispose();
			_result = img;
			return true;
		} catch (OutOfMemoryError e) {
			if (_errorHandler != null)
				_errorHandler.handleError(-1);
			return false;
		}
	}

	protected JButton exitButton(String text, final boolean ok) {
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the result cannot be made, the dialog stays open so the user can pick a
				// smaller size.
				if (ok && !makeResult())
					return;
				_exitedOK = ok;
				if (_dlg != null)
					_dlg.setVisible(false);
			}
		});
		return b;
	}

	/** Keeps the other side in proportion when one side is typed. */
	protected class SizeListener implements DocumentListener {
		protected boolean _isWidth;

		public SizeListener(boolean isWidth) {
			_isWidth = isWidth;
		}

		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		public void changedUpdate(DocumentEvent e) {
			changed();
		}

		protected void changed() {
			Rectangle r = getSourceRect();
			// The ratio comes from the crop, not the fields: typing width 300 on an 800 x 600 crop
			// gives height 225.
			if (_ignoreChange || !_keepRatio.isSelected() || r.width <= 0 || r.height <= 0)
				return;
			_ignoreChange = true;
			if (_isWidth)
				_height.setValue((int) Math.round(_width.getValue() * (double) r.height / r.width));
			else
				_width.setValue((int) Math.round(_height.getValue() * (double) r.width / r.height));
			_ignoreChange = false;
		}
	}

	/** Shows the image scaled to fit the view, with the crop rectangle the user drags. */
	protected class ImageView extends JComponent {
		private static final long serialVersionUID = 1L;
		protected java.awt.Point _dragStart = null;

		public ImageView() {
			MouseAdapter ma = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// toImage clamps to the image, so dragging past its edge crops up to the edge.
					_dragStart = toImage(e.getX(), e.getY());
				}

				public void mouseDragged(MouseEvent e) {
					if (_dragStart == null)
						return;
					java.awt.Point p = toImage(e.getX(), e.getY());
					Rectangle r = new Rectangle(Math.min(p.x, _dragStart.x), Math.min(p.y, _dragStart.y),
							Math.abs(p.x - _dragStart.x), Math.abs(p.y - _dragStart.y));
					// A click without movement gives zero width or height and leaves the crop as
					// it was.
					if (r.width > 0 && r.height > 0)
						setCrop(r);
				}

				public void mouseReleased(MouseEvent e) {
					_dragStart = null;
				}
			};
			addMouseListener(ma);
			addMouseMotionListener(ma);
		}

		protected double getScale() {
			if (_image == null)
				return 1.0;
			// Never above 1.0, so small images are shown at their real size.
			return Math.min(1.0, Math.min((double) VIEW_SIZE / _image.getWidth(), (double) VIEW_SIZE / _image.getHeight()));
		}

		/** A view point in image pixels, kept inside the image. */
		protected java.awt.Point toImage(int x, int y) {
			double s = getScale();
			// The inverse of paintComponent: subtract the inset, then divide by the scale. At
			// scale 0.5 with an 8-pixel inset, x = 108 maps to 200.
			int ix = (int) Math.round((x - getInsets().left) / s), iy = (int) Math.round((y - getInsets().top) / s);
			// Clamped to 0..width inclusive, so a crop can reach the right and bottom edges.
			return new java.awt.Point(Math.max(0, Math.min(_image.getWidth(), ix)), Math.max(0, Math.min(_image.getHeight(), iy)));
		}

		public Dimension getPreferredSize() {
			double s = getScale();
			int w = _image == null ? VIEW_SIZE : (int) (_image.getWidth() * s);
			int h = _image == null ? VIEW_SIZE : (int) (_image.getHeight() * s);
			// The insets hold the 8-pixel border on each side.
			return new Dimension(w + getInsets().left + getInsets().right, h + getInsets().top + getInsets().bottom);
		}

		protected void paintComponent(Graphics g) {
			if (_image == null)
				return;
			double s = getScale();
			// Works on a copy, so the translation does not leak into the caller's Graphics.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(getInsets().left, getInsets().top);
			g2.drawImage(_image, 0, 0, (int) (_image.getWidth() * s), (int) (_image.getHeight() * s), null);
			if (_crop != null) {
				g2.setColor(Color.red);
				// The crop is stored in image pixels, so it is scaled the same way as the image.
				g2.drawRect((int) (_crop.x * s), (int) (_crop.y * s), (int) (_crop.width * s), (int) (_crop.height * s));
			}
			g2.dispose();
		}
	}
}
