package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Hashtable;

/**
 * The base of the requests to show a resource in a window; viewHints and viewObjects tell the
 * viewer how.
 */
public class ShowResourceInWindowEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public boolean _bSetVisible = true;
	public String viewHints;
	/**
	 * Starts as an empty table rather than null, so senders can put entries straight away.
	 */
	public Hashtable viewObjects = new Hashtable();

	public ShowResourceInWindowEvt() {
	}

	public ShowResourceInWindowEvt(Module module) {
		super(module);
	}
}
