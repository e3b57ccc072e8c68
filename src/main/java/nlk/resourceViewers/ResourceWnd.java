package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;
import nlk.base.ResourceInfo;

/**
 * A window that shows one resource: the ResourceInfo of what it shows travels with it, so the
 * modules that act on windows (history, find in views, save) know which resource it is.
 */
public class ResourceWnd extends CoreWnd {
	/**
	 * This is null until setResourceInfo is called.
	 */
	protected ResourceInfo _resourceInfo;

	public ResourceWnd(Core core) {
		super(core);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo ri) {
		_resourceInfo = ri;
	}
}
