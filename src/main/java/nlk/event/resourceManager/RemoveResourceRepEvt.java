/*
 * Reports a deletion by echoing the server, folder and resource ids of the removed resource, or by
 * carrying the error.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ObjectId;

/**
 * The reply to RemoveResourceEvt: the resource removed, or _exception.
 */
public class RemoveResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public GenericXcp _exception;

	public RemoveResourceRepEvt() {
	}

	public RemoveResourceRepEvt(Module module) {
		super(module);
	}

	public RemoveResourceRepEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}

	/**
	 * The failure constructor leaves all three ids null, so a failed reply does not name the
	 * resource it was about.
	 */
	public RemoveResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
