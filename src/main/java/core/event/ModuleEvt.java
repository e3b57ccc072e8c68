package core.event;

import java.util.Hashtable;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;

/**
 * An event that modules post through the Core. A reply is linked to the event it answers: its
 * originating event is the request and its originating module the request's poster.
 */
public class ModuleEvt extends BaseEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, like the two fields below: after serialization the links and stored values are
	 * gone.
	 */
	private transient Module _originatingModule;
	private transient ModuleEvt _originatingEvt;
	private transient Hashtable _trans;

	public ModuleEvt() {
	}

	public ModuleEvt(Module module) {
		_originatingModule = module;
	}

	public Module getOriginatingModule() {
		return _originatingModule;
	}

	public void setOriginatingModule(Module module) {
		_originatingModule = module;
	}

	public ModuleEvt getOriginatingEvt() {
		return _originatingEvt;
	}

	/** Answers this event: the reply is linked to it and posted to every module that wants it. */
	public void reply(ModuleEvt rep) {
		// The reply carries the request and its poster, so a waiting EventSynchronizer can tell
		// whose answer it is.
		rep._originatingEvt = this;
		rep._originatingModule = _originatingModule;
		// A failure while posting is printed and is not passed to the replier.
		try {
			Core.getCore().postModuleEvt(rep);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}

	public synchronized void putTrans(String key, Object value) {
		// Created on first use; a null value removes the key, since Hashtable takes no null
		// values.
		if (_trans == null)
			_trans = new Hashtable();
		if (value == null)
			_trans.remove(key);
		else
			_trans.put(key, value);
	}

	/**
	 * Null for an absent key, and also before anything was stored.
	 */
	public synchronized Object getTrans(String key) {
		return _trans == null ? null : _trans.get(key);
	}
}
