/*
 * Answers a folder path request with either the list of names, in the order the request describes,
 * or the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Vector;

/**
 * The reply to GetFolderPathToResourceEvt: the folder names, or _exception.
 */
public class GetFolderPathToResourceRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _folderPath;
	public GenericXcp _exception;

	public GetFolderPathToResourceRepEvt() {
	}

	public GetFolderPathToResourceRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetFolderPathToResourceRepEvt(Module module, Vector folderPath) {
		super(module);
		_folderPath = folderPath;
	}

	/**
	 * Failure path: _folderPath stays null, so a receiver can tell the outcomes apart by which
	 * field is set.
	 */
	public GetFolderPathToResourceRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
