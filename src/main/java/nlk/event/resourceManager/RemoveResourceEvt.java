package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;

/**
 * Posted to delete the resource _resourceId from the folder _folderId; _movedTo is where it went
 * when the delete is part of a move. The ACL helper travels in the transaction object under
 * "acl.xcp.helper".
 */
public class RemoveResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	/**
	 * Null for a plain delete; set only when the removal is part of a move.
	 */
	public ResourceReference _movedTo;
	public String _movedToPath;
	public String _account;
	public String _password;
	/**
	 * Transient: not serialized, so it is null after the event is read back.
	 */
	public transient ProgressReporter _progressReporter;

	public RemoveResourceEvt() {
	}

	public RemoveResourceEvt(Module module) {
		super(module);
	}
}
