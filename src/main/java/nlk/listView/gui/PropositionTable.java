/*
 * Shows propositions as rows of three node columns: the first node, the second node and the last
 * node, with the concept header used for the first and third columns. Rows live in a
 * PropositionTableModel wrapped by a CustomTableSorter, which is what the JTable displays, so
 * callers must map view rows through the sorter to reach model rows. Each column sorts by node
 * label ignoring case and is drawn by MathTableCellRenderer. The i18n field is static, so one
 * instance is created and shared by all tables.
 */
package nlk.listView.gui;

import core.util.I18N;

import java.awt.Component;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nlk.base.Node;
import nlk.base.Proposition;

import us.ihmc.swing.TableSorter;

public class PropositionTable extends JTable {
	
	private DefaultListSelectionModel _tableSelModel;
	private PropositionTableModel _propTableModel; 
	/**
	 * Shared by all tables; initI18N must set it before setupColumns reads it.
	 */
	private static I18N _i18n = null;
	private TableSorter _tableSorterModel;
	
	public PropositionTable() {
		// Must run before initComponents, whose setupColumns reads the bundle.
		initI18N();
		initComponents();
	}
	
	public PropositionTableModel getPropositionTableModel() {
		return _propTableModel;
	}
	
	public TableSorter getTableSorter() {
		return _tableSorterModel;
	}
	
	protected void initComponents() {
		_propTableModel = new PropositionTableModel();
		// The sorter wraps the model, and setModel below installs the sorter, so the table sees
		// rows in sorted order.
		_tableSorterModel = new CustomTableSorter(_propTableModel);
		
		_tableSelModel = new DefaultListSelectionModel(); 
		
		setModel(_tableSorterModel);
		setSelectionModel(_tableSelModel);
		
		setColumnSelectionAllowed(false);
		setShowGrid(false);
		
		_tableSorterModel.setTableHeader(getTableHeader());
		// Keeps view columns in model order, so column indices 0 to 2 used by headers and
		// renderers stay fixed.
		getTableHeader().setReorderingAllowed(false);
		
		// Runs after setModel, because the column model is built from the sorter's three columns
		// and must exist first.
		setupColumns();
		setupCellRenderer();
	}
	
	protected void setupCellRenderer() {
		TableColumnModel tcm = getTableHeader().getColumnModel();
		DefaultTableCellRenderer dtcRenderer = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, 
					                                       Object value, 
					                                       boolean isSelected, 
					                                       boolean hasFocus, 
					                                       int row, 
					                                       int column) {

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
		
		// Each column holds a Node, so all three use the math renderer; one instance is shared.
		MathTableCellRenderer mtcRenderer = new MathTableCellRenderer();
		
		tcm.getColumn(0).setCellRenderer(mtcRenderer);
		tcm.getColumn(1).setCellRenderer(mtcRenderer);
		tcm.getColumn(2).setCellRenderer(mtcRenderer);
	}
	
	/**
	 * Static and synchronized so tables built at the same time create only one bundle.
	 */
	protected static synchronized void initI18N() {
		if (_i18n == null) {
			_i18n = new I18N("nlk.listView.encodings.ListViewMod");
		}	
	}
	
	private void setupColumns() {
		// Read once since columns 0 and 2 share the same concept header.
		String s = _i18n.getString("PropTable_Header_Concept");
		TableColumnModel tcm = getTableHeader().getColumnModel();
		tcm.getColumn(0).setHeaderValue(s);
		tcm.getColumn(1).setHeaderValue(_i18n.getString("PropTable_Header_LPhrase"));
		tcm.getColumn(2).setHeaderValue(s);
	}
	
	public static class PropositionTableModel extends AbstractTableModel {
		
		private Vector _propositionList;
		public PropositionTableModel() {
			super();
			_propositionList = new Vector();
		}
		
		public int getRowCount() {
			return _propositionList.size();
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		/**
		 * Columns map to the first, second and last node: for nodes A, B, C the row is A, B, C,
		 * and with A, B, C, D it is A, B, D. A proposition needs at least two nodes or n[1]
		 * throws; any other column gives null.
		 */
		public Object getValueAt(int rowInd, int colInd) {
			Proposition p = (Proposition)_propositionList.elementAt(rowInd);
			Node[] n = p.getNodes();
			String s = "";
			if (colInd == 0) {
			    return n[0];
			} else if (colInd == 1) {
				return n[1];
			} else if (colInd == 2) {
				return n[n.length - 1];
			}
			
			return null;
		}
		
	
		/**
		 * Adds the passed proposition to this table model.  The state of this table model 
		 * will change, and all changes will be immediately propagated to all 
		 * components listening to this model (e.g. associated JTables). 
		 * 
		 * @param p The proposition to add to this table, not null
		 */
		public void addProposition(Proposition p) {
			_propositionList.add(p);
			fireTableDataChanged();
		}
		
		public void removeProposition(Proposition p) {
			// Removes the first equal proposition; if none is present the list is unchanged but
			// listeners are still told.
			_propositionList.remove(p);
			fireTableDataChanged();
		}
		
		public Proposition getPropositionAt(int rowInd) {
			// rowInd is a model index, not a view index; out of range throws.
			return (Proposition)_propositionList.elementAt(rowInd);
		}


		/**
		 * p is not used; the whole table is refreshed.
		 */
		public void updateProposition(Proposition p) {
			fireTableDataChanged();
		}
	}
	
	public static class CustomTableSorter extends TableSorter {
		
		private Comparator _comparator;
		
		public CustomTableSorter(TableModel tm) {
			super(tm);
			_comparator = new Comparator() {
				// Orders nodes by label ignoring case, so "apple" comes before "Banana"; pairs
				// that are not both nodes compare as equal.
				public int compare(Object o1, Object o2) {
					if (o1 instanceof Node && o2 instanceof Node) {
						String s0 = ((Node)o1).getLabel();
						String s1 = ((Node)o2).getLabel();
						
						return String.CASE_INSENSITIVE_ORDER.compare(s0, s1);
					} 
					return 0;
				}
			};
		}
		
		/**
		 * The column is ignored; every column sorts by node label.
		 */
		public Comparator getComparator(int col) {
			return _comparator;
		}
	}
}
