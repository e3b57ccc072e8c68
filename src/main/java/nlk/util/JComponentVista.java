package nlk.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints a component over a grid of pages: the component is scaled to fill a number of pages
 * wide and high, keeping its proportions, and each page shows its own part of it.
 */
public class JComponentVista implements Pageable, Printable {
	protected Component _comp;
	protected PageFormat _pageFormat;
	protected double _scale = 1.0;
	protected int _pagesWide = 1;
	protected int _pagesHigh = 1;

	public JComponentVista(Component comp, PageFormat pageFormat) {
		_comp = comp;
		_pageFormat = pageFormat;
		// The page count starts at scale 1 until scaleToFit is called.
		computePages();
	}

	/** Scales the component to the largest size that fits in pagesWide by pagesHigh pages. */
	public void scaleToFit(int pagesWide, int pagesHigh) {
		pagesWide = Math.max(1, pagesWide);
		pagesHigh = Math.max(1, pagesHigh);
		// At least 1, so an unsized component does not divide by zero.
		double w = Math.max(1, _comp.getWidth()), h = Math.max(1, _comp.getHeight());
		// A 1000 x 500 component on 500 x 700 pages, 2 wide by 1 high: min(2 x 500 / 1000, 700 /
		// 500) = min(1.0, 1.4) = 1.0.
		_scale = Math.min(pagesWide * _pageFormat.getImageableWidth() / w, pagesHigh * _pageFormat.getImageableHeight() / h);
		computePages();
	}

	/** Counts the pages the scaled component covers in each direction. */
	protected void computePages() {
		double w = _comp.getWidth() * _scale, h = _comp.getHeight() * _scale;
		// A small tolerance so rounding does not add an empty row or column of pages.
		_pagesWide = Math.max(1, (int) Math.ceil(w / _pageFormat.getImageableWidth() - 1e-6));
		_pagesHigh = Math.max(1, (int) Math.ceil(h / _pageFormat.getImageableHeight() - 1e-6));
	}

	public int getNumberOfPages() {
		return _pagesWide * _pagesHigh;
	}

	public PageFormat getPageFormat(int pageIndex) {
		// Every page uses the same format.
		return _pageFormat;
	}

	public Printable getPrintable(int pageIndex) {
		return this;
	}

	/** Pages are numbered row by row, left to right. */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages())
			return Printable.NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g.create();
		double pw = pf.getImageableWidth(), ph = pf.getImageableHeight();
		// Row by row: with 2 pages across, page 5 is column 1, row 2.
		int col = pageIndex % _pagesWide, row = pageIndex / _pagesWide;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// Clipped in page units before the shift and scale, so neighbouring parts of the component
		// do not print into this page.
		g2.clipRect(0, 0, (int) Math.ceil(pw), (int) Math.ceil(ph));
		// The shift is in whole pages of scaled size, applied before scaling, so each page starts
		// where the previous one ended.
		g2.translate(-col * pw, -row * ph);
		g2.scale(_scale, _scale);
		_comp.print(g2);
		g2.dispose();
		return Printable.PAGE_EXISTS;
	}
}
