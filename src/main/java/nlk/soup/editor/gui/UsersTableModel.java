package nlk.soup.editor.gui;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The soup's users: user id, permanent member, visiting contributor (the last two as radio
 * buttons, one of them selected). Rows can be sorted by a column.
 */
public class UsersTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private Vector _header;
	private Vector _rows = new Vector();
	/**
	 * -1 means not sorted yet. Data can be regenerated or users added without reordering until a
	 * header is clicked.
	 */
	private int _sortColumn = -1;
	private boolean _ascending = true;

	public UsersTableModel(Vector permanentMembers, Vector visitingContributors, Vector header) {
		_header = header;
		// No sort column exists yet, so the rows keep the list order: permanent members first,
		// then visiting contributors.
		generateTableData(permanentMembers, visitingContributors, false);
	}

	/** Fills the table again with the users of the two lists. */
	public void generateTableData(Vector permanentMembers, Vector visitingContributors, boolean sort) {
		_rows = new Vector();
		for (int i = 0; permanentMembers != null && i < permanentMembers.size(); i++)
			_rows.add(new UsersTableRowData((String) permanentMembers.elementAt(i), true));
		for (int i = 0; visitingContributors != null && i < visitingContributors.size(); i++)
			_rows.add(new UsersTableRowData((String) visitingContributors.elementAt(i), false));
		// A refill keeps the current sort. When unsorted, the rows stay in the order the two lists
		// give.
		if (sort && _sortColumn >= 0)
			sort();
		fireTableDataChanged();
	}

	/**
	 * This is the live row vector, not a copy. Changes made through it send no table events.
	 */
	public Vector getTableData() {
		return _rows;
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

	public Class getColumnClass(int column) {
		return column == 0 ? String.class : Boolean.class;
	}

	public UsersTableRowData getRowAt(int row) {
		return (UsersTableRowData) _rows.elementAt(row);
	}

	/** The cell's value; null outside the table (e.g. row -1, no selection). */
	public Object getValueAt(int row, int column) {
		if (row < 0 || row >= _rows.size())
			return null;
		UsersTableRowData r = getRowAt(row);
		if (column == 0)
			return r.getUserid();
		// Column 2 is the negation of column 1, so exactly one of the two radio buttons in a row
		// is true.
		return Boolean.valueOf(column == 1 ? r.isPermanentMember() : !r.isPermanentMember());
	}

	public boolean isCellEditable(int row, int column) {
		return column > 0;
	}

	/** Selecting the radio button of a column makes the user a member of that kind. */
	public void setValueAt(Object value, int row, int column) {
		// Only selecting (true) counts. Unselecting one button is ignored because the other
		// button's state is derived from the same flag.
		if (column == 0 || !Boolean.TRUE.equals(value) || row < 0 || row >= _rows.size())
			return;
		getRowAt(row).setPermanentMember(column == 1);
		fireTableRowsUpdated(row, row);
	}

	/** Adds a user (sorted in, when the table is sorted and sort is set). */
	public void addUser(String userid, boolean permanentMember, boolean sort) {
		_rows.add(new UsersTableRowData(userid, permanentMember));
		if (sort && _sortColumn >= 0) {
			sort();
			// Sorting can move any row, so the whole table is announced as changed.
			fireTableDataChanged();
		} else {
			// Unsorted, the new row is always the last one.
			fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
		}
	}

	/** Adds the user, or changes its kind when it is listed. */
	public void addReplaceUser(String userid, boolean permanentMember) {
		for (int i = 0; i < _rows.size(); i++) {
			// Ids are matched with equals, so case matters here, while sorting ignores case.
			if (getRowAt(i).getUserid().equals(userid)) {
				getRowAt(i).setPermanentMember(permanentMember);
				fireTableRowsUpdated(i, i);
				return;
			}
		}
		// A new user is sorted in when the table is sorted.
		addUser(userid, permanentMember, true);
	}

	public UsersTableRowData removeUser(int row) {
		// A row outside the table throws from Vector.remove before any event is fired.
		UsersTableRowData r = (UsersTableRowData) _rows.remove(row);
		fireTableRowsDeleted(row, row);
		return r;
	}

	/** Sorts by the column, reversing the order when it is sorted by that column already. */
	public void sortByColumn(int column) {
		if (column < 0)
			return;
		// A new column starts ascending. Clicking the same column again flips the order.
		_ascending = column == _sortColumn ? !_ascending : true;
		_sortColumn = column;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		Collections.sort(_rows, (a, b) -> {
			UsersTableRowData x = (UsersTableRowData) a, y = (UsersTableRowData) b;
			// For columns 1 and 2, ascending puts the rows whose button in that column is selected
			// first. Column 1 compares y to x so permanent members lead; column 2 compares x to y
			// so visiting contributors lead.
			int c = _sortColumn == 0 ? x.getUserid().compareToIgnoreCase(y.getUserid())
				: Boolean.compare(_sortColumn == 1 ? y.isPermanentMember() : x.isPermanentMember(), _sortColumn == 1 ? x.isPermanentMember() : y.isPermanentMember());
			// Ties fall back to the user id, case ignored. A descending sort reverses this tie
			// order too.
			if (c == 0)
				c = x.getUserid().compareToIgnoreCase(y.getUserid());
			return _ascending ? c : -c;
		});
	}
}
