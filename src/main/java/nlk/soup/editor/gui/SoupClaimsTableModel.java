package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import nlk.base.ObjectId;
import nlk.base.Soup;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClaimPublisher;
import nlk.soup.common.SoupProposition;

/**
 * The soup's claims: one row per publication (claim, publisher). Rows can be sorted by a column.
 */
public class SoupClaimsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private Vector _header;
	private Vector _rows = new Vector();
	/**
	 * -1 means never sorted. The column and direction are kept so later refills and additions sort
	 * the same way.
	 */
	private int _sortColumn = -1;
	private boolean _ascending = true;

	public SoupClaimsTableModel(Soup soup, Vector header) {
		_header = header;
		generateTableData(soup.getSoupInfo().getPublishedSoupClaims(), false);
	}

	/** Fills the table again with the publications of the claims (PublishedSoupClaims). */
	public void generateTableData(Vector publishedClaims, boolean sort) {
		_rows = new Vector();
		// A null list gives an empty table. A claim with no publishers gives no row, and one with
		// several gives one row each.
		for (int i = 0; publishedClaims != null && i < publishedClaims.size(); i++) {
			PublishedSoupClaim claim = (PublishedSoupClaim) publishedClaims.elementAt(i);
			for (int j = 0; j < claim.getClaimPublishers().size(); j++) {
				SoupClaimPublisher p = (SoupClaimPublisher) claim.getClaimPublishers().elementAt(j);
				// A publisher without public info shows as an empty user id.
				_rows.add(new SoupClaimsTableRowData(claim.getSoupProposition(), p.getUserPublicInfo() == null ? "" : p.getUserPublicInfo().getUserid(), p.getCmapResId()));
			}
		}
		if (sort && _sortColumn >= 0)
			sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return _rows.size();
	}

	public int getColumnCount() {
		return _header.size();
	}

	public String getColumnName(int column) {
		return (String) _header.elementAt(column);
	}

	public SoupClaimsTableRowData getRowAt(int row) {
		return (SoupClaimsTableRowData) _rows.elementAt(row);
	}

	/** The claim (column 0) or publisher (column 1); null outside the table. */
	public Object getValueAt(int row, int column) {
		if (row < 0 || row >= _rows.size())
			return null;
		// Every column other than 0 gives the publisher id.
		return column == 0 ? (Object) getRowAt(row).getSoupProposition() : getRowAt(row).getPublisherId();
	}

	public void addSoupClaim(SoupProposition prop, String userid, ObjectId cmapResId, boolean sort) {
		_rows.add(new SoupClaimsTableRowData(prop, userid, cmapResId));
		// Sorting moves rows, so the whole table is redrawn; otherwise only the new last row is
		// announced.
		if (sort && _sortColumn >= 0) {
			sort();
			fireTableDataChanged();
		} else {
			fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
		}
	}

	/** Adds the publication unless the table has it (same claim and map). */
	public void addReplaceSoupClaim(SoupProposition prop, String userid, ObjectId cmapResId) {
		for (int i = 0; i < _rows.size(); i++) {
			SoupClaimsTableRowData r = getRowAt(i);
			// A row with no map is never matched, so that publication is added again instead of
			// replaced.
			if (r.getSoupProposition().equals(prop) && r.getCmapResId() != null && r.getCmapResId().equals(cmapResId)) {
				// The row keeps its place; the new user id is not sorted in.
				_rows.set(i, new SoupClaimsTableRowData(prop, userid, cmapResId));
				fireTableRowsUpdated(i, i);
				return;
			}
		}
		addSoupClaim(prop, userid, cmapResId, true);
	}

	public void removeSoupClaim(int row) {
		// row is a model index; out of range, Vector throws ArrayIndexOutOfBoundsException.
		_rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/** The user ids that published the claim of the row. */
	public Vector getPublishersForClaimAt(int row) {
		// Each user id appears once, in row order.
		SoupProposition prop = getRowAt(row).getSoupProposition();
		Vector v = new Vector();
		for (int i = 0; i < _rows.size(); i++)
			if (getRowAt(i).getSoupProposition().equals(prop) && !v.contains(getRowAt(i).getPublisherId()))
				v.add(getRowAt(i).getPublisherId());
		return v;
	}

	/** The claims the publisher of the row published. */
	public Vector getClaimsForUseridAt(int row) {
		// Claims are compared with equals, so each canonical claim appears once.
		String userid = getRowAt(row).getPublisherId();
		Vector v = new Vector();
		for (int i = 0; i < _rows.size(); i++)
			if (getRowAt(i).getPublisherId().equals(userid) && !v.contains(getRowAt(i).getSoupProposition()))
				v.add(getRowAt(i).getSoupProposition());
		return v;
	}

	/** Sorts by the column, reversing the order when it is sorted by that column already. */
	public void sortByColumn(int column) {
		if (column < 0)
			return;
		// For example, clicking column 1 twice sorts it ascending and then descending. A newly
		// clicked column starts ascending.
		_ascending = column == _sortColumn ? !_ascending : true;
		_sortColumn = column;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		// Column 0 compares claim text ignoring case, and any other column compares the publisher
		// id. Collections.sort is stable, so rows that compare equal keep their order.
		Collections.sort(_rows, (a, b) -> {
			SoupClaimsTableRowData x = (SoupClaimsTableRowData) a, y = (SoupClaimsTableRowData) b;
			int c = _sortColumn == 0 ? x.getSoupProposition().toString().compareToIgnoreCase(y.getSoupProposition().toString())
				: x.getPublisherId().compareToIgnoreCase(y.getPublisherId());
			return _ascending ? c : -c;
		});
	}
}
