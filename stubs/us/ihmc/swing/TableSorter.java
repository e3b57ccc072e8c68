package us.ihmc.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Stand-in for outside code that is not served: a table model that shows the rows of another
 * model sorted by one column. A click on a column header of the linked table header sorts by
 * that column, ascending, then descending, then unsorted. Subclasses choose how a column's
 * values compare by overriding {@link #getComparator(int)}.
 */
public class TableSorter extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/** Sort directions. */
	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private TableModel _tableModel;
	private JTableHeader _tableHeader;
	private Integer[] _viewToModel;
	private int _sortColumn = -1;
	private int _direction = NOT_SORTED;

	private final TableModelListener _modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			_viewToModel = null;
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
				fireTableStructureChanged();
			else
				fireTableDataChanged();
		}
	};

	private final MouseAdapter _headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			int viewCol = _tableHeader.columnAtPoint(e.getPoint());
			if (viewCol < 0)
				return;
			int col = _tableHeader.getColumnModel().getColumn(viewCol).getModelIndex();
			if (col != _sortColumn) {
				_sortColumn = col;
				_direction = ASCENDING;
			} else if (_direction == ASCENDING) {
				_direction = DESCENDING;
			} else {
				_direction = NOT_SORTED;
			}
			sortChanged();
		}
	};

	public TableSorter() {
	}

	public TableSorter(TableModel tableModel) {
		setTableModel(tableModel);
	}

	/** Sets the model whose rows are shown. */
	public void setTableModel(TableModel tableModel) {
		if (_tableModel != null)
			_tableModel.removeTableModelListener(_modelListener);
		_tableModel = tableModel;
		if (_tableModel != null)
			_tableModel.addTableModelListener(_modelListener);
		_viewToModel = null;
		fireTableStructureChanged();
	}

	public TableModel getTableModel() {
		return _tableModel;
	}

	/** Links the header whose clicks choose the sort column. */
	public void setTableHeader(JTableHeader tableHeader) {
		if (_tableHeader != null)
			_tableHeader.removeMouseListener(_headerListener);
		_tableHeader = tableHeader;
		if (_tableHeader != null)
			_tableHeader.addMouseListener(_headerListener);
	}

	/** Sorts by the given model column in the given direction. */
	public void setSortingStatus(int column, int direction) {
		_sortColumn = column;
		_direction = direction;
		sortChanged();
	}

	/**
	 * Returns the comparator used for a column. The default compares Comparable values of the
	 * same class naturally and everything else by its text.
	 */
	protected Comparator getComparator(int column) {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof Comparable && o2 != null && o1.getClass() == o2.getClass())
					return ((Comparable) o1).compareTo(o2);
				return String.valueOf(o1).compareTo(String.valueOf(o2));
			}
		};
	}

	/** Returns the row of the underlying model shown at the given row of this model. */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex].intValue();
	}

	private void sortChanged() {
		_viewToModel = null;
		fireTableDataChanged();
		if (_tableHeader != null)
			_tableHeader.repaint();
	}

	private Integer[] getViewToModel() {
		if (_viewToModel == null) {
			int n = (_tableModel == null) ? 0 : _tableModel.getRowCount();
			Integer[] rows = new Integer[n];
			for (int i = 0; i < n; i++)
				rows[i] = Integer.valueOf(i);
			if (_direction != NOT_SORTED && _sortColumn >= 0
					&& _sortColumn < _tableModel.getColumnCount()) {
				final Comparator c = getComparator(_sortColumn);
				Arrays.sort(rows, new Comparator() {
					public int compare(Object a, Object b) {
						int ra = ((Integer) a).intValue();
						int rb = ((Integer) b).intValue();
						Object va = _tableModel.getValueAt(ra, _sortColumn);
						Object vb = _tableModel.getValueAt(rb, _sortColumn);
						int r;
						if (va == null || vb == null)
							r = (va == null ? (vb == null ? 0 : -1) : 1);
						else
							r = c.compare(va, vb);
						if (r == 0)
							r = ra - rb;
						return _direction * r;
					}
				});
			}
			_viewToModel = rows;
		}
		return _viewToModel;
	}

	public int getRowCount() {
		return (_tableModel == null) ? 0 : _tableModel.getRowCount();
	}

	public int getColumnCount() {
		return (_tableModel == null) ? 0 : _tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return _tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return _tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return _tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return _tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		_tableModel.setValueAt(value, modelIndex(row), column);
	}
}
