package nlk.dtclient;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The messages the user has read, per discussion thread (thread id to the ids of its messages
 * read), kept in the setting "nlk.dtclient.ReadMessagesList".
 */
public class ReadMessagesList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Thread id to a Hashtable used as a set of message ids; its values are always Boolean.TRUE.
	 */
	private Hashtable _read = new Hashtable();

	public synchronized boolean isRead(String dtId, String messageId) {
		Hashtable msgs = (Hashtable) _read.get(dtId);
		// A null message id never counts as read.
		return msgs != null && messageId != null && msgs.containsKey(messageId);
	}

	/** Notes the message read; true when it was not read before. */
	public synchronized boolean markRead(String dtId, String messageId) {
		Hashtable msgs = (Hashtable) _read.get(dtId);
		// A thread's table is made on its first markRead. A null id throws, as Hashtable refuses
		// null keys.
		if (msgs == null)
			_read.put(dtId, msgs = new Hashtable());
		// put returns the previous value, so a repeat mark returns false and callers can skip
		// saving.
		return msgs.put(messageId, Boolean.TRUE) == null;
	}
}
