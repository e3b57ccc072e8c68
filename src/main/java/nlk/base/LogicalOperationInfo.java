package nlk.base;

import java.io.Serializable;

/**
 * What a storage operation means to the user, passed along to the server: the operation
 * ("save", "copy", "move"), its origin ("local" or "remote" server), and the source and
 * destination of the resource.
 */
public class LogicalOperationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _operation;
	public String _origin;
	public String _srcResourcePath;
	public ResourceReference _srcResourceReference;
	public String _dstResourcePath;
	public ResourceReference _dstResourceReference;

	public LogicalOperationInfo() {
	}

	/**
	 * This constructor leaves the source reference and the destination path null; set those fields
	 * directly when the operation needs them.
	 */
	public LogicalOperationInfo(String operation, String origin, String srcResourcePath, ResourceReference dstResourceReference) {
		_operation = operation;
		_origin = origin;
		_srcResourcePath = srcResourcePath;
		_dstResourceReference = dstResourceReference;
	}
}
