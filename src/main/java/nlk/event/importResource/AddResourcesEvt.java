package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * Posted to let the user choose the resources to link to a node: _resourceLinks are the entries
 * offered, in the folder _folderId of the server _serverId.
 */
public class AddResourcesEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _resourceLinks;
	public ObjectId _serverId;
	public ObjectId _folderId;
	public boolean _editMode;
	public boolean _showResourceGroups;
	public boolean _bExistingLinks;
	/**
	 * Transient: a serialized copy arrives with no parent window; the other fields are not marked
	 * so.
	 */
	public transient CoreWnd _parentWnd;
	/**
	 * No constructor sets this or _title, so they stay false and null unless assigned directly.
	 */
	public boolean _bBackgroundCapable;
	public String _title;

	public AddResourcesEvt() {
	}

	public AddResourcesEvt(Module module) {
		super(module);
	}

	public AddResourcesEvt(Module module, Vector resourceLinks, ObjectId serverId, ObjectId folderId, boolean editMode, boolean showResourceGroups, boolean bExistingLinks, CoreWnd parentWnd) {
		super(module);
		_resourceLinks = resourceLinks;
		_serverId = serverId;
		_folderId = folderId;
		_editMode = editMode;
		_showResourceGroups = showResourceGroups;
		_bExistingLinks = bExistingLinks;
		_parentWnd = parentWnd;
	}
}
