package nlk.event.resourceViewerFactory;

import core.base.Module;
import java.net.URL;
import nlk.base.ResourceInfo;

/**
 * Posted to show in a window the resource at url, described by resInfo.
 */
public class ShowResourceInWnd_URL_ResInfoEvt extends ShowResourceInWindowEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument and module constructors leave both fields null; the sender sets them.
	 */
	public URL url;
	public ResourceInfo resInfo;

	public ShowResourceInWnd_URL_ResInfoEvt() {
	}

	public ShowResourceInWnd_URL_ResInfoEvt(Module module) {
		super(module);
	}
}
