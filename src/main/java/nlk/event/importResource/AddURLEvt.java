package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to store the web address _url as a resource in the folder _folderId of the server
 * _serverId.
 */
public class AddURLEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public String _url;
	public String _resourceName;
	public String _description;
	public ObjectId _serverId;
	public ObjectId _folderId;
	/**
	 * Transient, so it is dropped when the event is serialized; the other fields are not
	 * transient.
	 */
	public transient CoreWnd _parentWnd;

	public AddURLEvt() {
	}

	public AddURLEvt(Module module) {
		super(module);
	}

	/**
	 * Takes every field; the shorter constructors leave them null for the caller to assign.
	 */
	public AddURLEvt(Module module, String url, String resourceName, String description, ObjectId serverId, ObjectId folderId, CoreWnd parentWnd) {
		super(module);
		_url = url;
		_resourceName = resourceName;
		_description = description;
		_serverId = serverId;
		_folderId = folderId;
		_parentWnd = parentWnd;
	}
}
