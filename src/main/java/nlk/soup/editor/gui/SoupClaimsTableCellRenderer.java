/*
 * Draws every cell of the claims table, and each cell follows the claim in column 0 of its row.
 * For each cell it maps the view row to the model row and looks the claim up in the SoupInfo. The
 * lookup decides the bold font and the tool tip, so both columns of a row look alike.
 */
package nlk.soup.editor.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.utils.SoupUtils;

/**
 * Shows a cell of the soup's claims table; a claim with a discussion thread is in bold, and
 * its tool tip says how many claims of the soup its filter relates it to.
 */
public class SoupClaimsTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private SoupInfo _soupInfo;

	public SoupClaimsTableCellRenderer(SoupInfo soupInfo) {
		_soupInfo = soupInfo;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets the text and the selection colours; the font and tool tip set below
		// override its defaults.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The row is converted to the model row, so the right claim is read even when the view is
		// sorted or filtered.
		Object claim = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
		PublishedSoupClaim published = claim instanceof SoupProposition ? _soupInfo.getPublishedSoupClaim((SoupProposition) claim) : null;
		boolean dt = published != null && (published.hasDTInfo() || published.hasTmpDTInfo());
		setFont(SoupUtils.LARGE_FONT.deriveFont(dt ? Font.BOLD : Font.PLAIN));
		// For example, 2 matches with a thread give "2 related claim(s), with a discussion
		// thread". A row whose column 0 is not a SoupProposition gets no tool tip.
		setToolTipText(claim instanceof SoupProposition ? related((SoupProposition) claim) + " related claim(s)" + (dt ? ", with a discussion thread" : "") : null);
		return this;
	}

	/**
	 * Runs through every published claim each time a cell is drawn. It skips claims equal to prop
	 * in canonical form and returns 0 when the soup has no filter.
	 */
	private int related(SoupProposition prop) {
		int n = 0;
		for (int i = 0; i < _soupInfo.getPublishedSoupClaims().size(); i++) {
			SoupProposition other = ((PublishedSoupClaim) _soupInfo.getPublishedSoupClaims().elementAt(i)).getSoupProposition();
			if (!other.equals(prop) && _soupInfo.getSoupFilter() != null && _soupInfo.getSoupFilter().matches(prop, other))
				n++;
		}
		return n;
	}
}
