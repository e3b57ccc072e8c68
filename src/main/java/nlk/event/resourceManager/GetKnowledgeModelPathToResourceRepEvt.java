/*
 * Answers a request for a resource's path inside its knowledge model with either the names along
 * that path or the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Vector;

/**
 * The reply to GetKnowledgeModelPathToResourceEvt: the path names, or _exception.
 */
public class GetKnowledgeModelPathToResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _path;
	public GenericXcp _exception;

	public GetKnowledgeModelPathToResourceRepEvt() {
	}

	/**
	 * Leaves both fields null for the sender to fill in.
	 */
	public GetKnowledgeModelPathToResourceRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetKnowledgeModelPathToResourceRepEvt(Module module, Vector path) {
		super(module);
		_path = path;
	}

	/**
	 * Failure path: _path stays null, so a receiver can branch on which field is set.
	 */
	public GetKnowledgeModelPathToResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
