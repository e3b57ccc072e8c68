/*
 * Answers a folder creation with either the ResourceInfo of the new folder or the GenericXcp
 * raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

/**
 * The reply to CreateFolderEvt: the new folder, or _exception.
 */
public class CreateFolderRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ResourceInfo _resourceInfo;
	public GenericXcp _exception;

	public CreateFolderRepEvt() {
	}

	public CreateFolderRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public CreateFolderRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	/**
	 * Failure path: _resourceInfo stays null, so a receiver can tell the outcomes apart by which
	 * field is set.
	 */
	public CreateFolderRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
