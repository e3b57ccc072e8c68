package nlk.event.resourceViewerFactory;

import core.base.Module;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

/**
 * Posted to show in a window the resource object resource, described by resInfo.
 */
public class ShowResourceInWnd_Res_ResInfoEvt extends ShowResourceInWindowEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument and module constructors leave both fields null; the sender sets them.
	 */
	public Resource resource;
	public ResourceInfo resInfo;

	public ShowResourceInWnd_Res_ResInfoEvt() {
	}

	public ShowResourceInWnd_Res_ResInfoEvt(Module module) {
		super(module);
	}
}
