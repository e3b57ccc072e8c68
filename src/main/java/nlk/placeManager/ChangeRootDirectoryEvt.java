package nlk.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted to make the folder _rootDirectory the My Cmaps folder; the place manager answers with
 * a ChangeRootDirectoryRepEvt.
 */
public class ChangeRootDirectoryEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public String _rootDirectory;

	/**
	 * The no-argument form is used to register the handler for this event type.
	 */
	public ChangeRootDirectoryEvt() {
	}

	public ChangeRootDirectoryEvt(Module module, String rootDirectory) {
		super(module);
		_rootDirectory = rootDirectory;
	}
}
