/*
 * Keeps a node's resource links in two lists: saved links, and transient links that serialization
 * skips and that are created lazily on the first add. Adding a link also sets the link's
 * back-reference to this group. Removal works by id across both lists. Copying for cut, copy and
 * paste rebuilds both lists from copies of each link.
 */
package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A group of resource links attached to a node (shown as one icon under the node); holds saved
 * links and transient links that are not saved with the map.
 */
public class ResourceGroup extends Entity {
	private static final long serialVersionUID = 1L;

	private Node _node;
	private Vector _resourceLinks = new Vector();
	/**
	 * Null until the first transient add and again after deserialization, so every reader checks
	 * for null first.
	 */
	private transient Vector _transientResourceLinks;

	public ResourceGroup() {
	}

	public Node getNodeRef() {
		return _node;
	}

	public void setNodeRef(Node n) {
		_node = n;
	}

	public void addResourceLinkRef(ResourceLink rl) {
		if (!_resourceLinks.contains(rl))
			_resourceLinks.addElement(rl);
		// The back-reference is set even when the link was already listed.
		rl.setResourceGroupRef(this);
	}

	public void addTransientResourceLinkRef(ResourceLink rl) {
		if (_transientResourceLinks == null)
			_transientResourceLinks = new Vector();
		if (!_transientResourceLinks.contains(rl))
			_transientResourceLinks.addElement(rl);
		rl.setResourceGroupRef(this);
	}

	public Enumeration getResourceLinkRefs() {
		return ((Vector) _resourceLinks.clone()).elements();
	}

	public Enumeration getTransientResourceLinkRefs() {
		return _transientResourceLinks == null ? new Vector().elements()
			: ((Vector) _transientResourceLinks.clone()).elements();
	}

	/** The saved links followed by the transient ones. */
	public Enumeration getAllResourceLinkRefs() {
		Vector v = (Vector) _resourceLinks.clone();
		if (_transientResourceLinks != null)
			v.addAll(_transientResourceLinks);
		return v.elements();
	}

	public int getResourceLinkCount() {
		return _resourceLinks.size() + (_transientResourceLinks == null ? 0 : _transientResourceLinks.size());
	}

	/** Removes the link (saved or transient) with the same id. */
	public boolean removeResourceLink(ResourceLink rl) {
		// The non-short-circuit | runs both removals, so one id found in both lists leaves both of
		// them. The result is true if either list removed it.
		return removeById(_resourceLinks, rl.getId()) | removeById(_transientResourceLinks, rl.getId());
	}

	private static boolean removeById(Vector v, ObjectId id) {
		if (v == null)
			return false;
		for (int i = 0; i < v.size(); i++)
			if (((Entity) v.elementAt(i)).getId().equals(id)) {
				v.removeElementAt(i);
				return true;
			}
		return false;
	}

	protected void copyReferences(Entity copy, Hashtable copies) {
		ResourceGroup rg = (ResourceGroup) copy;
		rg._node = (Node) mapped(_node, copies);
		// Fresh lists stop the copy from sharing the original's vectors, and addResourceLinkRef
		// then points each copied link at this copy.
		rg._resourceLinks = new Vector();
		rg._transientResourceLinks = null;
		for (int i = 0; i < _resourceLinks.size(); i++)
			rg.addResourceLinkRef((ResourceLink) ((ResourceLink) _resourceLinks.elementAt(i)).copyForGUICutCopyPaste(copies));
		if (_transientResourceLinks != null)
			for (int i = 0; i < _transientResourceLinks.size(); i++)
				rg.addTransientResourceLinkRef((ResourceLink) ((ResourceLink) _transientResourceLinks.elementAt(i)).copyForGUICutCopyPaste(copies));
	}
}
