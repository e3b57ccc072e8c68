package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceViewer;

/**
 * Posted to register resViewer as the viewer of the resources of the MIME type mt.
 */
public class RegisterResourceViewerEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public MIMEType mt;
	/**
	 * Transient: the viewer is not serialized, so a deserialized copy carries only the MIME type.
	 */
	public transient ResourceViewer resViewer;

	public RegisterResourceViewerEvt() {
	}

	public RegisterResourceViewerEvt(Module module) {
		super(module);
	}
}
