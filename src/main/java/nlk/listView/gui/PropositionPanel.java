/*
 * Shows a PropositionTable in a white scroll pane below an InsertPropositionPanel, and passes
 * proposition add, remove and update calls to the table's model. Selected propositions are found
 * by walking the selected view rows and mapping each through the table's sorter to a model row, so
 * sorting does not mix up which propositions are returned. Null propositions are ignored on add
 * and remove, but update passes any value on.
 */
package nlk.listView.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import nlk.base.Proposition;

import us.ihmc.swing.TableSorter;

public class PropositionPanel extends JPanel {
	
	private PropositionTable _propTable;
	private JScrollPane _propTableScrollPane;
	private TableSorter _tableSorterModel;
	private DefaultListSelectionModel _tableSelModel;
	private PropositionTable.PropositionTableModel _propTableModel;
	
	protected InsertPropositionPanel _insertPropPanel;
	
	public PropositionPanel() {
		super();
		initComponents();
	}
	
	/**
	 * Public and also called by the constructor; each call builds a new table and insert panel and
	 * adds them again.
	 */
	public void initComponents() {
		_propTable = new PropositionTable();
		_propTableModel = _propTable.getPropositionTableModel();
		_tableSorterModel = _propTable.getTableSorter();
		_tableSelModel = (DefaultListSelectionModel)_propTable.getSelectionModel();
		
		_propTableScrollPane = new JScrollPane(_propTable);
		_propTableScrollPane.getViewport().setBackground(Color.white);
		
		_insertPropPanel = new InsertPropositionPanel();

		// The table fills row 1 and takes all spare space in both directions; the insert panel
		// sits above it in row 0.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		add(_propTableScrollPane, c);

		// The same constraints object is reused, so gridx 0 and weightx 1 carry over; with weighty
		// 0 and horizontal fill the insert panel keeps its preferred height and only stretches
		// sideways.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.gridy = 0;
		c.weighty = 0;
		add(_insertPropPanel, c);
	}
	
	public void addProposition(Proposition p) {
		// Prints every call to standard output, a null one too, since the check comes after.
		System.out.println("PropositionPanel :: addProposition [" + p + "]");
		if (p == null)
			return;
		_propTableModel.addProposition(p);
	}
	
	public void removeProposition(Proposition p) {
		if (p == null)
			return;
		_propTableModel.removeProposition(p);
	}
	
	public void updateProposition(Proposition p) {
		// Refires a full data change whatever p is; the list itself does not change.
		_propTableModel.updateProposition(p);
	}
	
	/**
	 * Returns a vector of all propositions contained in this panel that are currently 
	 * selected.  This method may return an empty vector, but will never return null.
	 *  
	 * @return Vector<Proposition>, not null 
	 */
	public Vector getSelectedPropositions() {
		
		Vector selectedProps = new Vector();
		// With nothing selected both indices are -1, so the loop tests only -1 and an empty vector
		// is returned.
		int currAnchorInd = _tableSelModel.getMinSelectionIndex();
		int endAnchorInd  = _tableSelModel.getMaxSelectionIndex();
		
		for (int i = currAnchorInd; i <= endAnchorInd; i++) {
			if (_tableSelModel.isSelectedIndex(i)) {
				// Maps the view row to the model row, because the table shows the sorter, not the
				// model directly.
				int modInd = _tableSorterModel.modelIndex(i);
				Proposition sp = _propTableModel.getPropositionAt(modInd);
				selectedProps.add(sp);
			}
		}
		
		return selectedProps;
	}
	
	public void addSelectionListener(ListSelectionListener lsl) {
		_tableSelModel.addListSelectionListener(lsl);
	}
	
	public void removeSelectionListener(ListSelectionListener lsl) {
		_tableSelModel.removeListSelectionListener(lsl);
	}
}
