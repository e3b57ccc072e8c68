package nlk.listView.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.ConceptMap;
import nlk.base.Node;
import nlk.base.Proposition;

/**
 * Holds the proposition tree; events are dropped until the tree has been filled once, after the
 * panel is first shown.
 */
public class OutlinePanel extends JPanel {
	
	private JScrollPane _propTreeScrollPane;
	PropositionTree _propTree;
	
	public OutlinePanel() {
		super();
		initComponents();
	}
	
	public void initializeTree(ConceptMap cmap) {
		// Only stores the map; the tree is filled when the panel is first shown.
		_cmapRef = cmap;
	}
	
	public void addProposition(Proposition p) {
		// Ignored until the first initialize finishes, since that call reads the full map.
		if (_forwardEvents) {
			_propTree.addProposition(p);
		}
	}
	
	public void removeProposition(Proposition p) {
		if (_forwardEvents) {
			_propTree.removeProposition(p);
		}
	}
	
	public void addNode(Node n) {
		if (_forwardEvents) {
			_propTree.addNode(n);
		}
	}
	
	public void removeNode(Node n) {
		if (_forwardEvents) {
			_propTree.removeNode(n);
		}
	}
	
	public void nodeTextChanged(Node n, String oldLabel) {
		if (_forwardEvents) {
			_propTree.nodeTextChanged(n, oldLabel);
		}
	}
	
	public void addSelectionListener(TreeSelectionListener tsl) {
		_propTree.addTreeSelectionListener(tsl);
	}
	
	public void removeSelectionListener(TreeSelectionListener tsl) {
		_propTree.removeTreeSelectionListener(tsl);
	}
	
	private void initComponents() {
		
		// make a root node for the cmap
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("cmap");
		_propTree = new PropositionTree(new DefaultTreeModel(root));
		
		_propTree.setBorder(BorderFactory.createLineBorder(Color.white, 1));

		_propTreeScrollPane = new JScrollPane(_propTree);
		_propTreeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		_propTreeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		setLayout(new BorderLayout());
		
		add(_propTreeScrollPane, BorderLayout.CENTER);
		
		setVisible(true);
		
		// fill the tree once the panel has been shown the first time
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Removes itself so a later show does not start a second fill.
				e.getComponent().removeComponentListener(this);
				if (!_forwardEvents) {
					Runnable fill = new Runnable() {
						public void run() {
							// Runs on the event thread, where the tree is changed; _cmapRef must
							// be set via initializeTree before the panel is shown.
							_propTree.initialize(_cmapRef);
							// Set in the same step as the fill, so events arriving earlier are
							// dropped and their effect is in the fill, and no later one is lost.
							_forwardEvents = true;
						}
					};
					SwingUtilities.invokeLater(fill);
				}
			}
		});
	}
	
	/**
	 * Written by the fill and read by the list view's updates, both on the event thread.
	 */
	boolean _forwardEvents = false;
	ConceptMap _cmapRef = null;
}
