package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
 * Posted to get the path, within its knowledge model, of the resource _resourceId. The ACL helper
 * travels in the transaction object under "acl.xcp.helper".
 */
public class GetKnowledgeModelPathToResourceEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public String _account;
	public String _password;
	public boolean _includeResourceName;

	public GetKnowledgeModelPathToResourceEvt() {
	}

	/**
	 * Sets no field; _includeResourceName stays false and the ids null unless assigned.
	 */
	public GetKnowledgeModelPathToResourceEvt(Module module) {
		super(module);
	}
}
