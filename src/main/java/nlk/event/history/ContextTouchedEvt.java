/*
 * Carries one change of position in a history Context to that Context's listeners. The change is
 * an action code, two positions with the object at each, and the _noForward flag. Each is...
 * predicate tests _action against a single Context code, so listeners branch without comparing
 * codes themselves.
 */
package nlk.event.history;

import core.event.ModuleEvt;
import nlk.history.Context;

/**
 * Sent to the listeners of a history Context when its position changes; _action is one of the
 * Context.CONTEXT_ codes.
 */
public class ContextTouchedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public int _action;
	public int _now;
	public int _then;
	public Object _current;
	public Object _last;
	public boolean _noForward;

	public ContextTouchedEvt() {
	}

	/**
	 * Sets all six fields in one call; the no-argument constructor leaves them at 0, null and
	 * false for the sender to fill in.
	 */
	public ContextTouchedEvt(int action, int now, int then, Object current, Object last, boolean noForward) {
		_action = action;
		_now = now;
		_then = then;
		_current = current;
		_last = last;
		_noForward = noForward;
	}

	/**
	 * Reads only _action, like the four predicates after it.
	 */
	public boolean isClear() {
		return _action == Context.CONTEXT_CLEARED;
	}

	public boolean isBack() {
		return _action == Context.CONTEXT_BACKWARD;
	}

	public boolean isForward() {
		return _action == Context.CONTEXT_FORWARD;
	}

	public boolean isBlind() {
		return _action == Context.CONTEXT_BLIND;
	}

	public boolean isJumped() {
		return _action == Context.CONTEXT_JUMPED;
	}

	public int getNow() {
		return _now;
	}

	public boolean getNoForward() {
		return _noForward;
	}
}
