package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * The reply to GetSelectedViewNodeEvt: the selected node of the Views window (all null when none).
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * A boolean cannot be null, so with no selection it stays false.
	 */
	public boolean _isFolder;
	public ResourceInfo _resourceInfo;

	public GetSelectedViewNodeRepEvt() {
	}

	public GetSelectedViewNodeRepEvt(Module module) {
		super(module);
	}
}
