package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the entities in _vEntities have been added to the map.
 */
public class CMapVectorOfEntitiesAddedEvt extends CMapDSChangedEvt implements CMapVectorEvtInterface {
	private static final long serialVersionUID = 1L;

	public Vector _vEntities;

	public CMapVectorOfEntitiesAddedEvt() {
	}

	public CMapVectorOfEntitiesAddedEvt(Module module) {
		super(module);
	}

	/**
	 * Returns the field itself, not a copy, so changes to it show in the event.
	 */
	public Vector getEntities() {
		return _vEntities;
	}
}
