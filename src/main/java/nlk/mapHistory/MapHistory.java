package nlk.mapHistory;

import java.io.Serializable;
import java.util.Vector;

import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.util.storableEvents.Action;

/**
 * The history of one map: its changes as Actions numbered from 0 in the order they were made;
 * action 0 is the map as it was when recording started.
 */
public class MapHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	protected Vector _actions = new Vector();

	/** Appends a and gives it the next number, which is returned. */
	public synchronized int addAction(Action a) {
		// The number is the index before adding, so getAction(n) returns the action numbered n.
		// Synchronized so two adds never get the same number.
		a.setActionNumber(_actions.size());
		_actions.addElement(a);
		return a.getActionNumber();
	}

	public synchronized Action getAction(int n) {
		return (Action) _actions.elementAt(n);
	}

	public synchronized int size() {
		return _actions.size();
	}

	/** A copy of the list of actions, in order. */
	public synchronized Vector getActions() {
		// A copy, so callers can iterate over it while recording goes on.
		return new Vector(_actions);
	}

	/** The graphical entities an added/deleted notification is about: its vector, or its one _ge. */
	public static Vector getEntities(CMapDSChangedEvt evt) {
		// A vector event whose vector is null falls back to _ge; the result is empty when neither
		// is set.
		if (evt instanceof CMapVectorEvtInterface && ((CMapVectorEvtInterface) evt).getEntities() != null)
			return new Vector(((CMapVectorEvtInterface) evt).getEntities());
		Vector v = new Vector();
		if (evt._ge != null)
			v.addElement(evt._ge);
		return v;
	}
}
