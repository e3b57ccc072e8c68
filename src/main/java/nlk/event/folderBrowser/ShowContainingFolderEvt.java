package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to show, in the Views window, the folder that holds the resource _resourceId.
 */
public class ShowContainingFolderEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;

	public ShowContainingFolderEvt() {
	}

	public ShowContainingFolderEvt(Module module) {
		super(module);
	}

	/**
	 * All three ids share one type, so a swapped argument order still compiles; keep server,
	 * folder, resource.
	 */
	public ShowContainingFolderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}
}
