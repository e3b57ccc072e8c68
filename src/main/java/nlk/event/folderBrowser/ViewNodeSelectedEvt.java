package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Posted when a folder or resource is selected in the Views window _folderBrowserWnd.
 */
public class ViewNodeSelectedEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, unlike the flags below: a serialized copy of the event arrives with this null.
	 */
	public transient CoreWnd _folderBrowserWnd;
	public boolean _isFolder;
	public boolean _isLocal;
	public boolean _isRootFolder;
	public ServerInfo _serverInfo;

	public ViewNodeSelectedEvt() {
	}

	public ViewNodeSelectedEvt(Module module) {
		super(module);
	}
}
