/*
 * Wraps a given NodeTable in a white scroll pane and passes node add, remove and update calls to
 * that table's model. Selected nodes are read from the table's selection model in view order and
 * each row is mapped through the table's sorter back to a model row, so the right nodes come back
 * after the user sorts a column. Selection listeners attach to that same selection model.
 */
package nlk.listView.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import nlk.base.Node;

import us.ihmc.swing.TableSorter;

public class NodeListPanel extends JPanel {
	
	private NodeTable.NodeTableModel _nodeTableModel;
	private JScrollPane _nodeTableScrollPane;
	private NodeTable _nodeTable;
	private TableSorter _tableSorterModel;
	private DefaultListSelectionModel _tableSelModel;

	public NodeListPanel(NodeTable nt) {
		super();
		_nodeTable = nt;
		initComponents();
	}
	
	/**
	 * Caches the table's model, sorter and selection model; the cast needs the table's selection
	 * model to be a DefaultListSelectionModel, as NodeTable installs.
	 */
	public void initComponents() {
		_nodeTableModel = _nodeTable.getNodeTableModel();
		_tableSorterModel = _nodeTable.getTableSorter();
		_tableSelModel = (DefaultListSelectionModel)_nodeTable.getSelectionModel();
		
		_nodeTableScrollPane = new JScrollPane(_nodeTable);
		_nodeTableScrollPane.getViewport().setBackground(Color.white);
		
		setLayout(new BorderLayout());
		add(_nodeTableScrollPane, BorderLayout.CENTER);
		
		setVisible(true);
	}
	
	/**
	 * A fixed 100 by 0 size, also returned as the minimum, so the panel asks only for a narrow
	 * width and no height of its own.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(100, 0);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void addNode(Node n) {
		_nodeTableModel.addNode(n);
	}
	
	public void removeNode(Node n) {
		_nodeTableModel.removeNode(n);
	}
	
	/**
	 * oldLabel is not used; the model refires a full data change so the table redraws the node's
	 * row.
	 */
	public void updateNode(Node n, String oldLabel) {
		_nodeTableModel.updateNode(n);
	}
	
	public void addSelectionListener(ListSelectionListener lsl) {
		_tableSelModel.addListSelectionListener(lsl);
	}
	
	public void removeSelectionListener(ListSelectionListener lsl) {
		_tableSelModel.removeListSelectionListener(lsl);
	}

	/**
	 * Returns a vector of all nodes contained in this panel that are currently 
	 * selected. This method may return an empty vector, but will never return 
	 * null.  
	 * 
	 * @return Vector<Node>, not null
	 */
	public Vector getSelectedNodes() {

		Vector selectedNodes = new Vector();

		// With nothing selected both indices are -1, so the loop tests only -1, which
		// isSelectedIndex rejects, and the vector comes back empty.
		int currAnchorIndex = _tableSelModel.getMinSelectionIndex();
		int endAnchorIndex  = _tableSelModel.getMaxSelectionIndex();

		for (int i = currAnchorIndex; i <= endAnchorIndex; i++) {
			if (_tableSelModel.isSelectedIndex(i)) {
				// translate this index down to the corresponding model index
				int modInd = _tableSorterModel.modelIndex(i);
				Node sn = _nodeTableModel.getNodeAt(modInd);
				selectedNodes.add(sn);
			}
		}

		return selectedNodes;
	}	
}
