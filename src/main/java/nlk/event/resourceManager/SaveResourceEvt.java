/*
 * A serializable request that carries everything needed to save one resource into a server folder:
 * the target server and folder ids, the description, the content as an object or as a URL, the
 * credentials and the save options. Its fields are public and are set directly or through the two
 * full constructors. The matching reply is SaveResourceRepEvt.
 */
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.net.URL;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.resio.LockToken;

/**
 * Posted to save the resource _resource (or the file at _url), described by _resourceInfo, in the
 * folder _folderId of the server _serverId. The ACL helper travels in the transaction object under
 * "acl.xcp.helper".
 */
public class SaveResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ResourceInfo _resourceInfo;
	public Resource _resource;
	public URL _url;
	public boolean _overwrite;
	/**
	 * Defaults to true, and neither constructor changes it, so a caller that wants it off must
	 * clear the field after construction.
	 */
	public boolean _savePrincipalPart = true;
	public ResourceInfo _srcResourceInfo;
	public LockToken _lockToken;
	public String _account;
	public String _password;
	/**
	 * Transient, so the reporter is not serialized and is null in a deserialized copy.
	 */
	public transient ProgressReporter _progressReporter;

	public SaveResourceEvt() {
	}

	public SaveResourceEvt(Module module) {
		super(module);
	}

	/**
	 * Leaves _url, _srcResourceInfo and _lockToken null and _overwrite false.
	 */
	public SaveResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String account, String password, Resource resource, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_resource = resource;
		_progressReporter = progressReporter;
	}

	public SaveResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String account, String password, Resource resource, ProgressReporter progressReporter, boolean overwrite) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_resource = resource;
		_progressReporter = progressReporter;
		_overwrite = overwrite;
	}
}
