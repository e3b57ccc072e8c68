package nlk.util.storableEvents;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * One recorded change of a map: its code ("001" added, "002" deleted, "101" text ...), the user
 * who made it, the id of the edit it belongs to, its number in the map's history and the actions
 * that undo it.
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Undo events are turned into actions one level deep only (an undo of an undo is not kept). */
	private static final ThreadLocal _converting = new ThreadLocal();

	protected String _actionId;
	protected String _clientUserName;
	protected ObjectId _eventId;
	protected int _actionNumber = -1;
	/**
	 * Milliseconds, taken when the action is built, not when it is recorded.
	 */
	protected long _time = System.currentTimeMillis();
	protected Vector _undoActions = new Vector();

	public Action(String actionId, String clientUserName) {
		_actionId = actionId;
		_clientUserName = clientUserName;
	}

	/** The code of the change, e.g. "001". */
	public String getActionId() {
		return _actionId;
	}

	public String getClientUserName() {
		return _clientUserName;
	}

	/** The id of the edit (CMapEvt._actionId) this change was part of. */
	public ObjectId getEventId() {
		return _eventId;
	}

	public void setEventId(ObjectId id) {
		_eventId = id;
	}

	/** The place of this action in its history, from 0; -1 until it is recorded. */
	public int getActionNumber() {
		return _actionNumber;
	}

	public void setActionNumber(int n) {
		_actionNumber = n;
	}

	public long getTime() {
		return _time;
	}

	/** The actions that undo this one. */
	public Vector getUndoActions() {
		return _undoActions;
	}

	/**
	 * Keeps the events that undo this change as actions: each is turned into an action through
	 * StorableEvents.toAction (notifications through the handler). Events that have no action
	 * form are left out.
	 */
	public void setUndoActions(Vector undoEvents, StorableEventHandler handler) {
		// Replaced even when nothing is converted, so earlier undo actions are always dropped.
		_undoActions = new Vector();
		// Null events or a nested call leave the list empty.
		if (undoEvents == null || _converting.get() != null)
			return;
		_converting.set(Boolean.TRUE);
		try {
			for (Enumeration e = undoEvents.elements(); e.hasMoreElements();) {
				Action a = StorableEvents.toAction(e.nextElement(), handler);
				if (a != null)
					_undoActions.addElement(a);
			}
		} finally {
			// Cleared in finally. Otherwise, after a failed conversion every later call on this
			// thread would keep nothing.
			_converting.set(null);
		}
	}

	public String toString() {
		String s = getClass().getName();
		// Simple class name, number, code and user, e.g. "EntityAddedAction[-1 001 u]".
		return s.substring(s.lastIndexOf('.') + 1) + "[" + _actionNumber + " " + _actionId + " " + _clientUserName + "]";
	}
}
