/*
 * Answers a folder listing with either the ResourceInfos of the folder or the GenericXcp raised.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import edu.uwf.exception.GenericXcp;
import java.util.Vector;

/**
 * The reply to GetFolderTOCEvt: the ResourceInfos of the folder, or _exception.
 */
public class GetFolderTOCRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _folderTOC;
	public GenericXcp _exception;

	public GetFolderTOCRepEvt() {
	}

	public GetFolderTOCRepEvt(Module module) {
		super(module);
	}

	/**
	 * Success path: _exception stays null.
	 */
	public GetFolderTOCRepEvt(Module module, Vector folderTOC) {
		super(module);
		_folderTOC = folderTOC;
	}

	/**
	 * Failure path: _folderTOC stays null, so a receiver can test either field for null.
	 */
	public GetFolderTOCRepEvt(Module module, GenericXcp exception) {
		super(module);
		_exception = exception;
	}
}
