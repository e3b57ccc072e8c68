/*
 * Builds an outline of a map: concepts sit at the top level under a hidden root, and the nodes
 * they lead to sit below them. Tree nodes hold map Nodes as user objects and are matched by
 * identity. Each change goes through onSwing, which runs it at once on the Swing thread and queues
 * it otherwise, so a caller on another thread returns before the tree has changed. A proposition
 * does not edit single rows; it causes the whole branch of its first node to be rebuilt from the
 * map.
 */
package nlk.listView.gui;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.Proposition;

/**
 * The map as an outline: under the root, each concept; under a concept, the linking phrases it
 * leads to; under a linking phrase, the nodes it leads to. Changes are made on the Swing thread.
 */
public class PropositionTree extends JTree {
	protected DefaultTreeModel _model;
	protected DefaultMutableTreeNode _root;

	public PropositionTree(DefaultTreeModel model) {
		super(model);
		_model = model;
		_root = (DefaultMutableTreeNode) model.getRoot();
		// With the root hidden and its handles shown, each concept looks like a root of its own
		// with an expand arrow.
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				// The root's user object is not a Node and keeps the default text; a Node shows
				// its label with runs of whitespace collapsed, so "big\n  dog " is drawn as "big
				// dog".
				if (o instanceof Node)
					value = labelOf((Node) o);
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
		});
	}

	static String labelOf(Node n) {
		return n.getLabel() == null ? "" : n.getLabel().replaceAll("\\s+", " ").trim();
	}

	/** Fills the outline from cmap (everything shown before is dropped). */
	public void initialize(final ConceptMap cmap) {
		onSwing(new Runnable() {
			public void run() {
				_root.removeAllChildren();
				if (cmap != null)
					for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();)
						_root.add(conceptNode((Concept) e.nextElement()));
				_model.reload();
			}
		});
	}

	public void addProposition(Proposition p) {
		// The branch of the first node is rebuilt; refreshConcept does nothing when that node is
		// not a Concept.
		refreshConcept(p.getNodes()[0]);
	}

	public void removeProposition(Proposition p) {
		refreshConcept(p.getNodes()[0]);
	}

	public void addNode(final Node n) {
		if (!(n instanceof Concept))
			return;
		onSwing(new Runnable() {
			public void run() {
				DefaultMutableTreeNode f = find(_root, n);
				// find checks the top level first, so a concept that so far shows only deeper, as
				// a target under a linking phrase, still gets its own top-level branch.
				if (f == null || f.getParent() != _root) {
					DefaultMutableTreeNode t = conceptNode((Concept) n);
					_root.add(t);
					// Reporting a single insertion, rather than reloading, keeps the other
					// branches expanded.
					_model.nodesWereInserted(_root, new int[] { _root.getIndex(t) });
				}
			}
		});
	}

	/** Removes the node from the outline, wherever it shows. */
	public void removeNode(final Node n) {
		onSwing(new Runnable() {
			public void run() {
				DefaultMutableTreeNode t;
				// A node can show several times, at the top level and as targets; each pass
				// removes one occurrence with its subtree until none is left.
				while ((t = find(_root, n)) != null)
					_model.removeNodeFromParent(t);
			}
		});
	}

	/** Redraws every place the node shows (its label changed from oldLabel). */
	public void nodeTextChanged(final Node n, String oldLabel) {
		onSwing(new Runnable() {
			public void run() {
				for (Enumeration e = _root.depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode t = (DefaultMutableTreeNode) e.nextElement();
					if (t.getUserObject() == n)
						_model.nodeChanged(t);
				}
			}
		});
	}

	/** The Nodes on the selected paths (a concept, its linking phrase, its target ...), once each. */
	public Vector getSelectedNodes() {
		Vector v = new Vector();
		javax.swing.tree.TreePath[] paths = getSelectionPaths();
		// getSelectionPaths gives null when nothing is selected, and the result is then empty.
		for (int i = 0; paths != null && i < paths.length; i++) {
			Object[] p = paths[i].getPath();
			// A path holds every row above the selected one, so selecting a target also yields its
			// linking phrase and concept, top down.
			for (int j = 0; j < p.length; j++) {
				Object o = ((DefaultMutableTreeNode) p[j]).getUserObject();
				if (o instanceof Node && !v.contains(o))
					v.addElement(o);
			}
		}
		return v;
	}

	/** Rebuilds the branch of concept c from the map. */
	protected void refreshConcept(final Node c) {
		if (!(c instanceof Concept))
			return;
		onSwing(new Runnable() {
			public void run() {
				DefaultMutableTreeNode t = find(_root, c);
				// This already runs on the Swing thread, so the onSwing call inside addNode adds
				// the branch right away.
				if (t == null || t.getParent() != _root) {
					addNode(c);
					return;
				}
				// The expansion state is read before the children are replaced so that an open
				// branch can be reopened afterwards.
				boolean open = isExpanded(new javax.swing.tree.TreePath(t.getPath()));
				t.removeAllChildren();
				fillConcept(t, (Concept) c);
				_model.nodeStructureChanged(t);
				if (open)
					expandPath(new javax.swing.tree.TreePath(t.getPath()));
			}
		});
	}

	protected DefaultMutableTreeNode conceptNode(Concept c) {
		DefaultMutableTreeNode t = new DefaultMutableTreeNode(c);
		fillConcept(t, c);
		return t;
	}

	protected void fillConcept(DefaultMutableTreeNode t, Concept c) {
		for (Enumeration e = c.getOutgoingConnectionRefs(); e.hasMoreElements();) {
			// Only connections that lead to a linking phrase make a row. The phrase's targets may
			// be of any Node type and get no children of their own.
			Node lp = ((Connection) e.nextElement()).getSecondNodeRef();
			if (!(lp instanceof LinkingPhrase))
				continue;
			DefaultMutableTreeNode lt = new DefaultMutableTreeNode(lp);
			for (Enumeration f = lp.getOutgoingConnectionRefs(); f.hasMoreElements();)
				lt.add(new DefaultMutableTreeNode(((Connection) f.nextElement()).getSecondNodeRef()));
			t.add(lt);
		}
	}

	/** The first tree node (depth first, top level first) showing n, or null. */
	protected static DefaultMutableTreeNode find(DefaultMutableTreeNode root, Node n) {
		// Top-level rows are checked first so that a concept's own branch wins over a deeper row
		// where it shows as a target.
		for (int i = 0; i < root.getChildCount(); i++)
			if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject() == n)
				return (DefaultMutableTreeNode) root.getChildAt(i);
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode t = (DefaultMutableTreeNode) e.nextElement();
			if (t.getUserObject() == n)
				return t;
		}
		return null;
	}

	static void onSwing(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
