package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * Posted to list the folder _folderId of the server _serverId, keeping the MIME types of
 * _inclusionList and dropping those of _exclusionList. The ACL helper travels in the transaction
 * object under "acl.xcp.helper".
 */
public class GetFolderTOCEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public Vector _inclusionList;
	public Vector _exclusionList;
	public String _account;
	public String _password;
	/**
	 * Transient: a serialized copy arrives with no reporter.
	 */
	public transient ProgressReporter _progressReporter;

	public GetFolderTOCEvt() {
	}

	/**
	 * Sets no field; both type lists, the ids and the credentials stay null until assigned.
	 */
	public GetFolderTOCEvt(Module module) {
		super(module);
	}
}
