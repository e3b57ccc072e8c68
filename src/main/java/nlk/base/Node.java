package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A labelled node of a concept map (a concept or a linking phrase): its incoming and outgoing
 * connections, its resource groups (saved ones and transient ones), the nodes nested in it when
 * it is a big node, its parent big node, and the shortcut link when it stands for a node of
 * another map.
 */
public class Node extends Entity {
	private static final long serialVersionUID = 1L;

	private String _label;
	private ConceptMap _conceptMap;
	private Vector _incomingConnections = new Vector();
	private Vector _outgoingConnections = new Vector();
	private Vector _resourceGroups = new Vector();
	/**
	 * Transient, so this is null after a map is read back; every use checks for null or creates
	 * it.
	 */
	private transient Vector _transientResourceGroups;
	private Vector _bigNodeChildren = new Vector();
	private Node _parentBigNode;
	private ResourceLink _shortcut;

	public Node(String label) {
		// Null becomes the empty string, so getLabel never returns null.
		_label = label == null ? "" : label;
	}

	public Node(ConceptMap cmap, String label) {
		this(label);
		_conceptMap = cmap;
	}

	public String getLabel() {
		return _label;
	}

	public void setLabel(String label) {
		_label = label == null ? "" : label;
	}

	public ConceptMap getConceptMapRef() {
		return _conceptMap;
	}

	public void setConceptMapRef(ConceptMap cmap) {
		_conceptMap = cmap;
	}

	/** The representation in the map's selected graphical map, else the first one. */
	public GraphicalEntity getSelectedGraphicalRepRef() {
		if (_conceptMap != null) {
			GraphicalEntity gcm = _conceptMap.getSelectedGraphicalRepRef();
			if (gcm != null) {
				GraphicalEntity ge = getGraphicalRepRef(gcm.getId());
				if (ge != null)
					return ge;
			}
		}
		// Also reached when the node has no map, or has no representation in the selected
		// graphical map.
		return super.getSelectedGraphicalRepRef();
	}

	// connections

	public void addIncomingConnectionRef(Connection c) {
		// Adding the same connection twice has no effect; duplicates are found with equals.
		if (!_incomingConnections.contains(c))
			_incomingConnections.addElement(c);
	}

	public void addOutgoingConnectionRef(Connection c) {
		if (!_outgoingConnections.contains(c))
			_outgoingConnections.addElement(c);
	}

	public Enumeration getIncomingConnectionRefs() {
		// Enumerates a copy, so callers may add or remove connections while iterating.
		return ((Vector) _incomingConnections.clone()).elements();
	}

	public Enumeration getOutgoingConnectionRefs() {
		return ((Vector) _outgoingConnections.clone()).elements();
	}

	public boolean hasIncomingConnections() {
		return !_incomingConnections.isEmpty();
	}

	public boolean hasOutgoingConnections() {
		return !_outgoingConnections.isEmpty();
	}

	public Connection removeIncomingConnection(ObjectId connectionId) {
		return removeById(_incomingConnections, connectionId);
	}

	public Connection removeOutgoingConnection(ObjectId connectionId) {
		return removeById(_outgoingConnections, connectionId);
	}

	/**
	 * Removes only the first connection with this id and returns it; returns null when none
	 * matches.
	 */
	private static Connection removeById(Vector v, ObjectId id) {
		for (int i = 0; i < v.size(); i++) {
			Connection c = (Connection) v.elementAt(i);
			if (c.getId().equals(id)) {
				v.removeElementAt(i);
				return c;
			}
		}
		return null;
	}

	// resource groups

	public void addResourceGroupRef(ResourceGroup rg) {
		if (!_resourceGroups.contains(rg))
			_resourceGroups.addElement(rg);
		// The back reference is set even when rg was already in the list.
		rg.setNodeRef(this);
	}

	/** Adds a group that is not saved with the map. */
	public void addTransientResourceGroupRef(ResourceGroup rg) {
		// Created on first use because the field is transient and null after deserialization.
		if (_transientResourceGroups == null)
			_transientResourceGroups = new Vector();
		if (!_transientResourceGroups.contains(rg))
			_transientResourceGroups.addElement(rg);
		rg.setNodeRef(this);
	}

	public Enumeration getResourceGroupRefs() {
		return ((Vector) _resourceGroups.clone()).elements();
	}

	public Enumeration getTransientResourceGroupRefs() {
		return _transientResourceGroups == null ? new Vector().elements()
			: ((Vector) _transientResourceGroups.clone()).elements();
	}

	/** The saved groups followed by the transient ones. */
	public Enumeration getAllResourceGroupRefs() {
		Vector v = (Vector) _resourceGroups.clone();
		if (_transientResourceGroups != null)
			v.addAll(_transientResourceGroups);
		return v.elements();
	}

	/** Removes the group (saved or transient) with this id and returns it, or null. */
	public ResourceGroup removeResourceGroup(ObjectId id) {
		ResourceGroup rg = removeGroupById(_resourceGroups, id);
		// Saved groups are searched first; the transient groups are searched only when no saved
		// group matches.
		return rg != null ? rg : removeGroupById(_transientResourceGroups, id);
	}

	public boolean removeResourceGroup(ResourceGroup rg) {
		// Matches by id, so another object with the same id is removed in place of rg.
		return removeResourceGroup(rg.getId()) != null;
	}

	private static ResourceGroup removeGroupById(Vector v, ObjectId id) {
		if (v != null)
			for (int i = 0; i < v.size(); i++)
				if (((ResourceGroup) v.elementAt(i)).getId().equals(id))
					return (ResourceGroup) v.remove(i);
		return null;
	}

	public boolean containsTransientResourceGroup(ObjectId id) {
		if (_transientResourceGroups != null)
			for (int i = 0; i < _transientResourceGroups.size(); i++)
				if (((ResourceGroup) _transientResourceGroups.elementAt(i)).getId().equals(id))
					return true;
		return false;
	}

	// big nodes

	public boolean isBigNode() {
		// A node is a big node exactly while it holds at least one nested node; removing the last
		// one makes it an ordinary node.
		return !_bigNodeChildren.isEmpty();
	}

	public void addNodeToBigNode(Node n) {
		if (!_bigNodeChildren.contains(n))
			_bigNodeChildren.addElement(n);
		// Reparents n even if it was nested elsewhere; n stays in its old parent's list.
		n._parentBigNode = this;
	}

	public void removeNodeFromBigNode(Node n) {
		// Clears n's parent only if it still points here, so a node already moved to another big
		// node keeps its new parent.
		if (_bigNodeChildren.removeElement(n) && n._parentBigNode == this)
			n._parentBigNode = null;
	}

	public void removeAllNodesFromBigNode() {
		for (int i = 0; i < _bigNodeChildren.size(); i++) {
			Node n = (Node) _bigNodeChildren.elementAt(i);
			// Same rule as removeNodeFromBigNode: a child whose parent is now another node keeps
			// it.
			if (n._parentBigNode == this)
				n._parentBigNode = null;
		}
		_bigNodeChildren.removeAllElements();
	}

	public Enumeration getNodesInBigNodeRefs() {
		return ((Vector) _bigNodeChildren.clone()).elements();
	}

	/** True if the node with this id is nested in this big node, at any depth. */
	public boolean containsNodeInBigNode(ObjectId id) {
		// Depth-first: each child is checked, then the nodes nested in that child.
		for (int i = 0; i < _bigNodeChildren.size(); i++) {
			Node n = (Node) _bigNodeChildren.elementAt(i);
			if (n.getId().equals(id) || n.containsNodeInBigNode(id))
				return true;
		}
		return false;
	}

	public Node getParentBigNodeRef() {
		return _parentBigNode;
	}

	// shortcuts

	public ResourceLink getShortcut() {
		return _shortcut;
	}

	public void setShortCut(ResourceLink rl) {
		_shortcut = rl;
	}

	public boolean hasShortCut() {
		return _shortcut != null;
	}

	/** The copy has no connections; groups and nested nodes are copied with it. */
	protected void copyReferences(Entity copy, Hashtable copies) {
		// copies holds the copies already made during this copy operation, so shared references
		// can be looked up through mapped.
		Node n = (Node) copy;
		n._conceptMap = (ConceptMap) mapped(_conceptMap, copies);
		// The copy starts with no connections, whatever the original had.
		n._incomingConnections = new Vector();
		n._outgoingConnections = new Vector();
		n._resourceGroups = new Vector();
		// Cleared before refilling, so the copy never shares the original's transient list.
		n._transientResourceGroups = null;
		// Each copied group is attached through addResourceGroupRef, which points the group back
		// at the copy rather than the original.
		for (int i = 0; i < _resourceGroups.size(); i++)
			n.addResourceGroupRef((ResourceGroup) ((ResourceGroup) _resourceGroups.elementAt(i)).copyForGUICutCopyPaste(copies));
		if (_transientResourceGroups != null)
			for (int i = 0; i < _transientResourceGroups.size(); i++)
				n.addTransientResourceGroupRef((ResourceGroup) ((ResourceGroup) _transientResourceGroups.elementAt(i)).copyForGUICutCopyPaste(copies));
		// addNodeToBigNode sets each copied child's parent to this copy.
		n._bigNodeChildren = new Vector();
		for (int i = 0; i < _bigNodeChildren.size(); i++)
			n.addNodeToBigNode((Node) ((Node) _bigNodeChildren.elementAt(i)).copyForGUICutCopyPaste(copies));
		// Runs after the children are added, so a value from mapped overrides what adding to
		// another big node may have set.
		n._parentBigNode = (Node) mapped(_parentBigNode, copies);
	}
}
