package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
 * Posted when the map data of _cmapComp has changed; carries the events that undo the change.
 */
public class CMapDSChangedEvt extends CMapChangedEvt {
	private static final long serialVersionUID = 1L;

	public GraphicalEntity _ge;
	/**
	 * Allocated per event, so each change collects its own undo events.
	 */
	public Vector _undoEvents = new Vector();
	public boolean _bTransient;
	/**
	 * Defaults to true, unlike the other flags of this class.
	 */
	public boolean _bRequiresPerms = true;
	public boolean _bSaveImmediately;
	public Exception _xcp;

	public CMapDSChangedEvt() {
	}

	public CMapDSChangedEvt(Module module) {
		super(module);
	}

	/**
	 * The other constructors leave _bSaveImmediately false.
	 */
	public CMapDSChangedEvt(Module module, boolean bSaveImmediately) {
		super(module);
		_bSaveImmediately = bSaveImmediately;
	}
}
