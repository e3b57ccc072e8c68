package core.util;

import java.util.Enumeration;
import java.util.Vector;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;

/**
 * Posts events and waits for their replies. A reply counts when its class is one of the expected
 * ones (or a subclass, when the match is not exact) and it answers one of the posted events or
 * answers none. go() blocks until the expected number of replies arrived, the timeout (in
 * milliseconds, -1 for none) ran out, or a handler of a posted event failed.
 */
public class EventSynchronizer {
	private Core _core;
	private Module _module;
	private Vector _toPost = new Vector();
	private Vector _expected = new Vector();
	private Vector _replies = new Vector();
	/**
	 * The defaults are one reply, no timeout and exact class match; reset() restores them.
	 */
	private int _nrExpected = 1;
	private int _timeout = -1;
	private boolean _exact = true;

	public EventSynchronizer(Core core, Module module) {
		_core = core;
		_module = module;
	}

	/** Posts evt and waits for one reply like replyProto; timeout in milliseconds, -1 for none. */
	public EventSynchronizer(Core core, Module module, ModuleEvt evt, ModuleEvt replyProto, int timeout, int nrExpected) {
		this(core, module);
		addEventToPost(evt);
		addExpectedReplyEvent(replyProto);
		setTimeout(timeout);
		setNrExpectedReplies(nrExpected);
	}

	public void addEventToPost(ModuleEvt evt) throws InvalidParameterXcp {
		if (evt == null)
			throw new InvalidParameterXcp("No event to post");
		_toPost.add(evt);
	}

	public void addExpectedReplyEvent(ModuleEvt proto) throws InvalidParameterXcp {
		if (proto == null)
			throw new InvalidParameterXcp("No reply event");
		_expected.add(proto);
	}

	public void setNrExpectedReplies(int n) {
		_nrExpected = n;
	}

	public void setTimeout(int ms) {
		_timeout = ms;
	}

	public void setExactReplyMatch(boolean exact) {
		_exact = exact;
	}

	/** Clears the events, the replies and the settings, ready for reuse. */
	public synchronized void reset() {
		_toPost.clear();
		_expected.clear();
		_replies.clear();
		_nrExpected = 1;
		_timeout = -1;
		_exact = true;
	}

	/** Receives the events of the expected classes while go() runs. */
	public void hndlReply(ModuleEvt evt) {
		ModuleEvt request = evt.getOriginatingEvt();
		// A reply to an event that others posted is ignored; one that answers no event is
		// accepted.
		if (request != null && !_toPost.contains(request))
			return;
		boolean match = false;
		for (Enumeration e = _expected.elements(); e.hasMoreElements() && !match;) {
			Class c = e.nextElement().getClass();
			// Exact compares the classes only; otherwise a subclass of an expected class also
			// counts.
			match = _exact ? evt.getClass() == c : c.isInstance(evt);
		}
		if (!match)
			return;
		synchronized (this) {
			_replies.add(evt);
			// Wakes go(), which then counts the replies again.
			notifyAll();
		}
	}

	/** Posts the events and waits for the replies; callOrder places this among the handlers. */
	public void go(long time, int callOrder) throws InvalidParameterXcp {
		if (_toPost.isEmpty())
			throw new InvalidParameterXcp("Nothing to post");
		// Registered before anything is posted, so a reply sent while postModuleEvt still runs is
		// not missed.
		for (Enumeration e = _expected.elements(); e.hasMoreElements();)
			_core.registerForModuleEvt(_module, (ModuleEvt) e.nextElement(), this, "hndlReply", callOrder);
		try {
			boolean failed = false;
			for (Enumeration e = _toPost.elements(); e.hasMoreElements();) {
				ModuleEvt evt = (ModuleEvt) e.nextElement();
				// Without a poster, reply() would give the reply no originating module.
				if (evt.getOriginatingModule() == null)
					evt.setOriginatingModule(_module);
				try {
					_core.postModuleEvt(evt);
				} catch (RuntimeException xcp) {
					// a handler that failed will not reply, so there is nothing to wait for
					xcp.printStackTrace();
					failed = true;
				}
			}
			// Used only when _timeout is 0 or more: 5000 gives a deadline five seconds from now,
			// and each wait sleeps for what is left.
			long end = System.currentTimeMillis() + _timeout;
			synchronized (this) {
				// Checked again after every wake-up, so an early or spurious wake does not end the
				// wait.
				while (!failed && _replies.size() < _nrExpected) {
					long left = end - System.currentTimeMillis();
					if (_timeout >= 0 && left <= 0)
						break;
					try {
						// wait(0) waits without a limit; an interrupt ends the wait with whatever
						// replies have come.
						wait(_timeout < 0 ? 0 : left);
					} catch (InterruptedException xcp) {
						break;
					}
				}
			}
		} finally {
			// In finally, so this object is never left among the handlers after go() returns or
			// throws.
			_core.unregisterForModuleEvts(this);
		}
	}

	/** The first reply received. */
	public synchronized ModuleEvt getReplyEvent() throws NoReplyEvtXcp {
		if (_replies.isEmpty())
			throw new NoReplyEvtXcp("No reply arrived");
		return (ModuleEvt) _replies.get(0);
	}
}
