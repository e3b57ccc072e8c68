package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A proposition read from a map: concept -> linking phrase -> concept, made of the connection
 * into the linking phrase and the connection out of it.
 */
public class Proposition implements Serializable {
	private static final long serialVersionUID = 1L;

	private Connection _inConnection;
	private LinkingPhrase _linkingPhrase;
	private Connection _outConnection;
	private ObjectId _id;

	public Proposition(Connection in, LinkingPhrase lp, Connection out) {
		_inConnection = in;
		_linkingPhrase = lp;
		_outConnection = out;
		// the same three entities always give the same id
		_id = new ObjectId(in.getId() + ":" + lp.getId() + ":" + out.getId());
	}

	public ObjectId getId() {
		return _id;
	}

	public LinkingPhrase getLinkingPhraseRef() {
		return _linkingPhrase;
	}

	public Connection getIncomingConnectionRef() {
		return _inConnection;
	}

	public Connection getOutgoingConnectionRef() {
		return _outConnection;
	}

	/** The incoming and the outgoing connection. */
	public Enumeration getConnectionRefs() {
		Vector v = new Vector(2);
		v.addElement(_inConnection);
		v.addElement(_outConnection);
		return v.elements();
	}

	/** The source concept, the linking phrase and the target concept. */
	public Node[] getNodes() {
		// The source is in's first node and the target is out's second node; the middle is lp
		// itself, not read from the connections.
		return new Node[] { _inConnection.getFirstNodeRef(), _linkingPhrase, _outConnection.getSecondNodeRef() };
	}

	public boolean equals(Object o) {
		// Propositions built separately from the same three entities are equal, since only the id
		// is compared.
		return (o instanceof Proposition) && _id.equals(((Proposition) o)._id);
	}

	public int hashCode() {
		return _id.hashCode();
	}

	public String toString() {
		return toString(" ");
	}

	/** The three labels joined by separator. */
	public String toString(String separator) {
		Node[] n = getNodes();
		// Uses the labels as they are at call time, for example "plants need water".
		return n[0].getLabel() + separator + n[1].getLabel() + separator + n[2].getLabel();
	}
}
