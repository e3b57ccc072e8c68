package nlk.listView.gui;

import core.util.I18N;

import java.awt.Component;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import nlk.base.Node;

import us.ihmc.swing.TableSorter;

/**
 * Template for the node list tables; subclasses supply i18n, headers and selection model, and the
 * model always has three columns.
 */
public abstract class NodeTable extends JTable {
	
	private DefaultListSelectionModel _tableSelModel;
	protected I18N _i18n = null;
	private NodeTableModel _nodeTableModel;
	private TableSorter _tableSorterModel;
	
	public NodeTable() {
		// initI18N must run first, because initComponents calls setupColumns, which reads _i18n.
		initI18N();
		initComponents();
	}
	
	/**
	 * Initialize the i18n support for this component.  This method 
	 * must set the READ-ONLY _i18n field.
	 */
	protected abstract void initI18N();
	
	/**
	 * Sets up the column headers for this NodeTable.
	 */
	protected abstract void setupColumns();

	/**
	 * Returns the default table selection model for this implementation.
	 * Subclasses can override this method and return their own default
	 * selection models, gauranteed to extend DefaultListSelectionModel 
	 * 
	 * @return DefaultListSelectionModel, not null 
	 */
	protected abstract DefaultListSelectionModel getTableSelectionModel(); 
	
	public NodeTableModel getNodeTableModel() {
		return _nodeTableModel;
	}
	
	public TableSorter getTableSorter() {
		return _tableSorterModel;
	}
	
	protected void initComponents() {
		// The sorter must wrap the model before setModel, so the table shows sorted rows and view
		// indices need modelIndex to map back.
		_nodeTableModel = new NodeTableModel();
		
		_tableSorterModel = new NodeTableSorter(this);
		_tableSorterModel.setTableModel(_nodeTableModel);
		
		_tableSelModel = getTableSelectionModel();
		
		setModel(_tableSorterModel);
		setSelectionModel(_tableSelModel);
		
		setColumnSelectionAllowed(false);
		setShowGrid(false);
		
		// Linking the header lets clicks on it change the sort.
		_tableSorterModel.setTableHeader(getTableHeader());
		// Column reordering is off because renderers and comparators are bound to fixed column
		// indices 0, 1 and 2.
		getTableHeader().setReorderingAllowed(false);
		
		// template method
		setupColumns();
		
		// template method
		setupCellRenderer();
		
		setRowMargin(2);
	}
	
	/**
	 * Set up the cell renderers for this table. Default implementation is 
	 * sufficient for general NodeTable subclass. 
	 */
	protected void setupCellRenderer() {
		TableColumnModel tcm = getTableHeader().getColumnModel();
		DefaultTableCellRenderer dtcRenderer = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, 
					                                       Object value, 
					                                       boolean isSelected, 
					                                       boolean hasFocus, 
					                                       int row, 
					                                       int column) {

				// Assumes a non-null value; count columns always hold an Integer.
				JLabel l = new JLabel(value.toString());
		       	l.setHorizontalAlignment(JLabel.CENTER);

		       	if (isSelected) {
			       	l.setOpaque(true);
			       	l.setBackground(table.getSelectionBackground());
			       	l.setForeground(table.getSelectionForeground());
		       	} 

		       	return l;
			}
		};
		tcm.getColumn(1).setCellRenderer(dtcRenderer);
		tcm.getColumn(2).setCellRenderer(dtcRenderer);

		tcm.getColumn(0).setCellRenderer(new MathTableCellRenderer());
	}
	
	protected static class NodeTableSorter extends TableSorter {
		
		private Comparator _comparator;
		private final NodeTable table;
		
		protected NodeTableSorter(NodeTable table) {
			this.table = table;
			_comparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					if (o1 instanceof Node && o2 instanceof Node) {
						String s0 = ((Node)o1).getLabel();
						String s1 = ((Node)o2).getLabel();

						// Labels are compared ignoring case, so "apple" sorts before "Banana".
						return String.CASE_INSENSITIVE_ORDER.compare(s0, s1);
					} 
					return 0;
				}
			};
		}
		
		protected Comparator getComparator(int col) {
			// Columns 1 and 2 hold connection counts and sort by number.
			if (col == 1 || col == 2) {
				return new NumberComparator();
			}
			return _comparator;
		}
	}

	/**
	 * NumberComparator doesn't actually compare numbers.  It 
	 * compares objects that are either an Integer itself or a string
	 * that can be cast to an int. Objects of any other type 
	 * compare as equal. 
	 */
	private static class NumberComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			int i1 = 0;
			int i2 = 0;

			if (o1 instanceof String && o2 instanceof String) {
				i1 = Integer.parseInt((String)o1);
				i2 = Integer.parseInt((String)o2);
			} else if (o1 instanceof Integer && o2 instanceof Integer) {
				i1 = ((Integer)o1).intValue();
				i2 = ((Integer)o2).intValue();
			} 
			
			// Subtraction suits small counts; mixed or other types give 0, meaning equal.
			return i1 - i2;
		}
	}
	
	public static class NodeTableModel extends AbstractTableModel {
		
		private Vector _nodeList;
		
		public NodeTableModel() {
			super();
			_nodeList = new Vector();
		}
		
		public int getRowCount() {
			return _nodeList.size();
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		public Object getValueAt(int rowInd, int colInd) {
			Node n = (Node)_nodeList.elementAt(rowInd);
			int numConnections = 0;
			
			if (colInd == 0) {
			    return n;
			} else if (colInd == 1) {
				// The enumeration is walked only to count it, so each call costs time proportional
				// to the connection count.
				for (Enumeration e = n.getIncomingConnectionRefs(); e.hasMoreElements(); e.nextElement()) {
				    numConnections++;
				}
				return new Integer(numConnections);
			} else if (colInd == 2) {
				for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements(); e.nextElement()) {
				    numConnections++;
				}
				return new Integer(numConnections);
			}
			
			// Only reached for a column index outside 0 to 2.
			return null;
		}
	
		/**
		 * Adds the passed node to this table model.  The state of this table model 
		 * will change, and all changes will be immediately propagated to all 
		 * components listening to this model (e.g. associated JTables). 
		 * 
		 * @param n The node to add to this table, not null
		 */
		public void addNode(Node n) {
			_nodeList.add(n);
			// Fires a full data change, so all rows redraw and the sorter re-sorts. Duplicates are
			// not checked.
			fireTableDataChanged();
		}
		
		public void removeNode(Node n) {
			_nodeList.remove(n);
			fireTableDataChanged();
		}
		
		public Node getNodeAt(int rowInd) {
			return (Node)_nodeList.elementAt(rowInd);
		}
	
		/**
		 * Only signals a change; n is not used, since rows read live node state.
		 */
		public void updateNode(Node n) {
			fireTableDataChanged();
		}
	}
}
