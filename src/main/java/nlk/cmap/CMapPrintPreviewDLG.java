/*
 * Runs a modal page setup and print preview for the concept map shown in the focused canvas, and
 * records whether the user cancelled, accepted or asked to print. The constructor clones the page
 * format and builds a SimpleCMapComp of the focused map with headers and footers. It wires the
 * orientation box, the two page-count fields and the page setup button to updatePreview, which
 * rebuilds _vista and repaints the PagesView. The close buttons set iRetVal and, unless cancelled,
 * store the DPI in the static _printerDPI that every dialog shares. dispose releases the map
 * component's computed data.
 */
package nlk.cmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import core.base.CoreDialog;
import core.util.I18N;
import nlk.util.JComponentVista;
import nlk.util.SimpleCMapComp;
import nlk.util.WholeNumberField;

/**
 * Page setup and print preview: the user picks the orientation (or the system page dialog),
 * how many pages wide and high the map is printed on, and the printer resolution, and sees the
 * pages. iRetVal is 0 after Cancel, 1 after OK and 2 when the user asked to print.
 */
public class CMapPrintPreviewDLG extends CoreDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the DPI accepted in one dialog becomes the starting value of the next dialog's
	 * field and can be read through getPrinterDPI without an instance.
	 */
	protected static int _printerDPI = 300;

	/** 0 cancelled, 1 accepted, 2 accepted and print requested */
	public int iRetVal = 0;

	protected I18N _i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
	protected PageFormat _pageFormat;
	protected SimpleCMapComp _smp;
	protected JComponentVista _vista;
	protected WholeNumberField _pagesWide = new WholeNumberField(1, 3);
	protected WholeNumberField _pagesHigh = new WholeNumberField(1, 3);
	protected WholeNumberField _dpi = new WholeNumberField(_printerDPI, 4);
	protected JComboBox _orientation = new JComboBox();
	protected PagesView _view = new PagesView();
	/**
	 * True only while showOrientation changes the combo box itself, so the orientation listener
	 * does not treat that change as a user choice and rewrite _pageFormat.
	 */
	protected boolean _ignoreChange = false;

	public CMapPrintPreviewDLG(CMapWnd wnd, String title, PageFormat pageFormat) {
		super(wnd, title, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Cloned so that orientation changes made here do not reach the caller's PageFormat until
		// the caller reads getPageFormat; a null argument gives a default format.
		_pageFormat = pageFormat == null ? new PageFormat() : (PageFormat) pageFormat.clone();
		_smp = new SimpleCMapComp(wnd.getCMapComponentInFocus().getGraphicalConceptMapRef());
		_smp.drawHeadersAndFooters(true);
		// Sized to its preferred size so that the vista has the whole extent of the map to divide
		// into pages.
		_smp.setSize(_smp.getPreferredSize());

		_orientation.addItem(_i18N.getString("Print_Preview_Portrait"));
		_orientation.addItem(_i18N.getString("Print_Preview_Landscape"));
		showOrientation();
		_orientation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_ignoreChange)
					return;
				// Index 1 is the landscape item, the second one added above.
				_pageFormat.setOrientation(_orientation.getSelectedIndex() == 1 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
				updatePreview();
			}
		});
		// Each insert or removal in either page-count field rebuilds the preview, so it follows
		// every keystroke; the DPI field has no listener because the preview does not depend on
		// it.
		DocumentListener dl = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updatePreview();
			}

			public void removeUpdate(DocumentEvent e) {
				updatePreview();
			}

			public void changedUpdate(DocumentEvent e) {
				updatePreview();
			}
		};
		_pagesWide.getDocument().addDocumentListener(dl);
		_pagesHigh.getDocument().addDocumentListener(dl);

		JButton setup = new JButton(_i18N.getString("Print_Preview_Page_Setup"));
		setup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// pageDialog returns the very object it was given when the user cancels, so the
				// identity test keeps the current format and skips a needless rebuild.
				PageFormat pf = PrinterJob.getPrinterJob().pageDialog(_pageFormat);
				if (pf != null && pf != _pageFormat) {
					_pageFormat = pf;
					showOrientation();
					updatePreview();
				}
			}
		});

		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(new JLabel(_i18N.getString("Print_Preview_Orientation")));
		controls.add(_orientation);
		controls.add(setup);
		controls.add(new JLabel(_i18N.getString("Print_Preview_Pages_Wide")));
		controls.add(_pagesWide);
		controls.add(new JLabel(_i18N.getString("Print_Preview_Pages_High")));
		controls.add(_pagesHigh);
		controls.add(new JLabel(_i18N.getString("Print_Preview_Printer_DPI")));
		controls.add(_dpi);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// The values passed are what iRetVal becomes: 2 for Print, 1 for OK and 0 for Cancel.
		buttons.add(closeButton("Print_Preview_Print", 2));
		buttons.add(closeButton("Print_Preview_OK", 1));
		buttons.add(closeButton("Print_Preview_Cancel", 0));

		_view.setBorder(BorderFactory.createLoweredBevelBorder());
		_view.setPreferredSize(new Dimension(520, 420));
		getContentPane().add(controls, BorderLayout.NORTH);
		getContentPane().add(_view, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Built before pack so that _vista exists when the view is first painted.
		updatePreview();
		pack();
		centerOnCoreWnd();
	}

	protected JButton closeButton(String key, final int retVal) {
		JButton b = new JButton(_i18N.getString(key));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iRetVal = retVal;
				// Cancel leaves the shared DPI as it was, and a field value of zero or less is
				// ignored on every button.
				if (retVal != 0 && _dpi.getValue() > 0)
					_printerDPI = _dpi.getValue();
				dispose();
			}
		});
		return b;
	}

	protected void showOrientation() {
		_ignoreChange = true;
		_orientation.setSelectedIndex(_pageFormat.getOrientation() == PageFormat.PORTRAIT ? 0 : 1);
		_ignoreChange = false;
	}

	/** Sets how many pages wide and high the map is printed on. */
	public void setPageLayout(int pagesWide, int pagesHigh) {
		_pagesWide.setValue(Math.max(1, pagesWide));
		_pagesHigh.setValue(Math.max(1, pagesHigh));
		updatePreview();
	}

	public PageFormat getPageFormat() {
		return _pageFormat;
	}

	public int getPagesWide() {
		// A value below 1 counts as one page, so the scale in PagesView never divides by zero
		// columns or rows.
		return Math.max(1, _pagesWide.getValue());
	}

	public int getPagesHigh() {
		return Math.max(1, _pagesHigh.getValue());
	}

	public static int getPrinterDPI() {
		return _printerDPI;
	}

	public static void setPrinterDPI(int dpi) {
		if (dpi > 0)
			_printerDPI = dpi;
	}

	protected void updatePreview() {
		// Rebuilt on every change because both the page format and the page counts feed the vista;
		// scaleToFit spreads the map over pagesWide × pagesHigh pages.
		_vista = new JComponentVista(_smp, _pageFormat);
		_vista.scaleToFit(getPagesWide(), getPagesHigh());
		_view.repaint();
	}

	public void dispose() {
		// The null check and the reset mean that a second dispose does not clean up the map
		// component again.
		if (_smp != null)
			_smp.cleanUpComputedData();
		_smp = null;
		super.dispose();
	}

	/** Draws the pages side by side as the printer would print them. */
	protected class PagesView extends JComponent {
		private static final long serialVersionUID = 1L;
		/**
		 * Pixels left between pages and around the edge of the view.
		 */
		protected static final int GAP = 10;

		protected void paintComponent(Graphics g) {
			if (_vista == null)
				return;
			g.setColor(Color.gray);
			g.fillRect(0, 0, getWidth(), getHeight());
			int cols = getPagesWide(), rows = getPagesHigh();
			double pw = _pageFormat.getWidth(), ph = _pageFormat.getHeight();
			// The largest scale at which cols pages and cols + 1 gaps fit across and rows pages
			// and rows + 1 gaps fit down. For example, a 520 × 420 view showing 2 × 1 pages of 612
			// × 792 gives min((520 − 30) / 1224, (420 − 20) / 792) = min(0.40, 0.505) = 0.40.
			double s = Math.min((getWidth() - GAP * (cols + 1)) / (cols * pw), (getHeight() - GAP * (rows + 1)) / (rows * ph));
			// A view too small to hold the gaps leaves only the gray background.
			if (s <= 0)
				return;
			// Page i is drawn at column i % cols and row i / cols, so pages fill row by row, and
			// no more than cols × rows pages are drawn even when the vista reports more.
			for (int i = 0; i < _vista.getNumberOfPages() && i < cols * rows; i++) {
				// Each page gets its own copy of the graphics, so that one page's translate and
				// scale do not add up into the next.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(GAP + (i % cols) * (pw * s + GAP), GAP + (i / cols) * (ph * s + GAP));
				g2.scale(s, s);
				g2.setColor(Color.white);
				g2.fill(new Rectangle2D.Double(0, 0, pw, ph));
				g2.setColor(Color.lightGray);
				// The light gray outline marks the imageable area, where the printer actually
				// prints.
				g2.draw(new Rectangle2D.Double(_pageFormat.getImageableX(), _pageFormat.getImageableY(),
					_pageFormat.getImageableWidth(), _pageFormat.getImageableHeight()));
				try {
					// The page is drawn through the same Printable call a print job would make; a
					// failing page is logged and the rest are still drawn.
					_vista.getPrintable(i).print(g2, _pageFormat, i);
				} catch (Exception xcp) {
					xcp.printStackTrace();
				}
				g2.dispose();
			}
		}
	}
}
