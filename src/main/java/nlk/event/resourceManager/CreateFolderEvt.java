package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;

/**
 * Posted to create the folder _folderName in the folder _folderId of the server _serverId. The ACL
 * helper travels in the transaction object under "acl.xcp.helper".
 */
public class CreateFolderEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;
	public ObjectId _folderId;
	public String _folderName;
	public String _projectDescription;
	public Vector _keywords;
	public String _owner;
	public String _creator;
	public boolean _isKnowledgeModel;
	public ProjectAclInfo _projectAclInfo;
	public ResourceReference _srcFolderRef;
	public String _srcPath;
	public int _logicalCopyOrMove;
	public String _account;
	public String _password;
	/**
	 * Transient; every other field, credentials included, is not.
	 */
	public transient ProgressReporter _progressReporter;

	public CreateFolderEvt() {
	}

	/**
	 * Sets no field: folder name, ACL and source reference stay null, _logicalCopyOrMove 0 and
	 * _isKnowledgeModel false until assigned.
	 */
	public CreateFolderEvt(Module module) {
		super(module);
	}
}
