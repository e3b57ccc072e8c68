/*
 * Answers a copy request. On success it echoes the source server, folder and resource ids and adds
 * the ResourceInfo of the copy; on failure it holds only a GenericXcp.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * The reply to CopyResourceEvt: the source resource and the description of the copy, or
 * _exception.
 */
public class CopyResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * The three source ids come back in the reply, so a receiver can match it to the resource that
	 * was copied.
	 */
	public ObjectId _srcServerId;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	public ResourceInfo _resourceInfo;
	public GenericXcp _exception;

	public CopyResourceRepEvt() {
	}

	public CopyResourceRepEvt(Module module) {
		super(module);
	}

	public CopyResourceRepEvt(Module module, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, ResourceInfo resourceInfo) {
		super(module);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_resourceInfo = resourceInfo;
	}

	/**
	 * Failure path: the source ids and _resourceInfo all stay null, so a failed reply cannot be
	 * matched to its source through them.
	 */
	public CopyResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
