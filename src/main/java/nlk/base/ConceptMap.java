package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A concept map: its concepts, linking phrases and connections, entities kept only while the
 * map is open (transient), header and footer text, and its graphical maps (the selected one is
 * the GraphicalConceptMap shown). Propositions are read from the connections.
 */
public class ConceptMap extends Resource {
	private static final long serialVersionUID = 1L;

	private Vector _concepts = new Vector();
	private Vector _linkingPhrases = new Vector();
	private Vector _connections = new Vector();
	/**
	 * Transient, so it is null after deserialization; created on first add, and the accessors
	 * allow null.
	 */
	private transient Vector _transientEntities;
	private String _headerText;
	private String _footerText;

	public ConceptMap() {
	}

	// concepts

	public void addConceptRef(Concept c) {
		// Adding twice keeps one entry; the map reference is set even when already present.
		if (!_concepts.contains(c))
			_concepts.addElement(c);
		c.setConceptMapRef(this);
	}

	public boolean removeConceptRef(Concept c) {
		// Removal leaves the concept's map reference unchanged.
		return _concepts.removeElement(c);
	}

	public Enumeration getConceptRefs() {
		// Enumerates a copy, so callers may add or remove while iterating.
		return ((Vector) _concepts.clone()).elements();
	}

	public int getNumConcepts() {
		return _concepts.size();
	}

	public Concept getConceptRef(ObjectId id) {
		return (Concept) find(_concepts, id);
	}

	// linking phrases

	public void addLinkingPhraseRef(LinkingPhrase lp) {
		if (!_linkingPhrases.contains(lp))
			_linkingPhrases.addElement(lp);
		lp.setConceptMapRef(this);
	}

	public boolean removeLinkingPhraseRef(LinkingPhrase lp) {
		return _linkingPhrases.removeElement(lp);
	}

	public Enumeration getLinkingPhraseRefs() {
		return ((Vector) _linkingPhrases.clone()).elements();
	}

	public int getNumLinkingPhrases() {
		return _linkingPhrases.size();
	}

	public LinkingPhrase getLinkingPhraseRef(ObjectId id) {
		return (LinkingPhrase) find(_linkingPhrases, id);
	}

	// connections

	public void addConnectionRef(Connection c) {
		// Unlike concepts and linking phrases, a connection gets no map reference here.
		if (!_connections.contains(c))
			_connections.addElement(c);
	}

	public boolean removeConnectionRef(Connection c) {
		return _connections.removeElement(c);
	}

	public Enumeration getConnectionRefs() {
		return ((Vector) _connections.clone()).elements();
	}

	public int getNumConnections() {
		return _connections.size();
	}

	public Connection getConnectionRef(ObjectId id) {
		return (Connection) find(_connections, id);
	}

	// transient entities (not saved)

	public void addTransientEntityRef(Entity e) {
		if (_transientEntities == null)
			_transientEntities = new Vector();
		if (!_transientEntities.contains(e))
			_transientEntities.addElement(e);
	}

	public boolean removeTransientEntityRef(Entity e) {
		return _transientEntities != null && _transientEntities.removeElement(e);
	}

	public Enumeration getTransientEntityRefs() {
		return _transientEntities == null ? new Vector().elements() : ((Vector) _transientEntities.clone()).elements();
	}

	// look-ups over the whole map

	/** The saved and transient resource groups of all concepts and linking phrases. */
	public Enumeration getResourceGroupRefs() {
		Vector v = new Vector();
		addGroups(v, _concepts);
		addGroups(v, _linkingPhrases);
		return v.elements();
	}

	/**
	 * Concepts' groups first, then linking phrases'; a group reached from two nodes appears twice.
	 */
	private static void addGroups(Vector v, Vector nodes) {
		for (int i = 0; i < nodes.size(); i++)
			for (Enumeration e = ((Node) nodes.elementAt(i)).getAllResourceGroupRefs(); e.hasMoreElements();)
				v.addElement(e.nextElement());
	}

	public ResourceGroup getResourceGroupRef(ObjectId id) {
		for (Enumeration e = getResourceGroupRefs(); e.hasMoreElements();) {
			ResourceGroup rg = (ResourceGroup) e.nextElement();
			if (rg.getId().equals(id))
				return rg;
		}
		return null;
	}

	/** The concept, linking phrase, connection or resource group with this id, or null. */
	public Entity getEntityRef(ObjectId id) {
		// Searched in this order, first match wins; transient entities are never searched.
		Entity e = getConceptRef(id);
		if (e == null)
			e = getLinkingPhraseRef(id);
		if (e == null)
			e = getConnectionRef(id);
		if (e == null)
			e = getResourceGroupRef(id);
		return e;
	}

	/**
	 * Every concept -> linking phrase -> concept path: for each linking phrase, each incoming
	 * connection paired with each outgoing one.
	 */
	public Enumeration getPropositionRefs() {
		// Each linking phrase gives in x out propositions: 2 incoming and 3 outgoing give 6. A
		// phrase lacking either side gives none.
		Vector v = new Vector();
		for (int i = 0; i < _linkingPhrases.size(); i++) {
			LinkingPhrase lp = (LinkingPhrase) _linkingPhrases.elementAt(i);
			for (Enumeration in = lp.getIncomingConnectionRefs(); in.hasMoreElements();) {
				Connection cin = (Connection) in.nextElement();
				for (Enumeration out = lp.getOutgoingConnectionRefs(); out.hasMoreElements();)
					v.addElement(new Proposition(cin, lp, (Connection) out.nextElement()));
			}
		}
		return v.elements();
	}

	/**
	 * The root concept: among concepts with no incoming connection, the one with the most
	 * outgoing connections (the first such in map order); else the first concept; null if none.
	 */
	public Concept getRootConceptRef() {
		Concept best = null;
		// -1 so a concept with no outgoing connection can still win; the strict > keeps the first
		// on ties.
		int bestOut = -1;
		for (int i = 0; i < _concepts.size(); i++) {
			Concept c = (Concept) _concepts.elementAt(i);
			if (c.hasIncomingConnections())
				continue;
			int n = 0;
			for (Enumeration e = c.getOutgoingConnectionRefs(); e.hasMoreElements(); e.nextElement())
				n++;
			if (n > bestOut) {
				best = c;
				bestOut = n;
			}
		}
		// When every concept has an incoming connection, as in a cycle, the first concept is
		// taken.
		if (best == null && !_concepts.isEmpty())
			best = (Concept) _concepts.firstElement();
		return best;
	}

	private static Entity find(Vector v, ObjectId id) {
		// A null id never matches.
		if (id == null)
			return null;
		for (int i = 0; i < v.size(); i++) {
			Entity e = (Entity) v.elementAt(i);
			if (id.equals(e.getId()))
				return e;
		}
		return null;
	}

	// header and footer

	public String getHeaderText() {
		return _headerText;
	}

	public void setHeaderText(String s) {
		_headerText = s;
	}

	public String getFooterText() {
		return _footerText;
	}

	public void setFooterText(String s) {
		_footerText = s;
	}
}
