package nlk.history;

import nlk.event.history.ContextTouchedEvt;

/**
 * Told by a history Context each time its position or contents change.
 */
public interface ContextListener {
	/**
	 * Called by a history Context after each change to its position or its contents.
	 */
	public void contextTouched(ContextTouchedEvt evt);
}
