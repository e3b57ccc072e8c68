package nlk.event.bigChanges;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.util.CMapComponent;

/**
 * The base of the events that report a big change in a map: _vectorOfConcepts are the concepts
 * concerned.
 */
public class CMapBigChangeEvt extends ModuleEvt {
	private static final long serialVersionUID = 1L;

	public Vector _vectorOfConcepts;
	/**
	 * Transient, so null after deserialization, while _vectorOfConcepts remains.
	 */
	public transient CMapComponent _cmapComp;
	/**
	 * No constructor sets this; the poster fills it.
	 */
	public long _timestampGenerated;

	public CMapBigChangeEvt() {
	}

	public CMapBigChangeEvt(Module module) {
		super(module);
	}
}
