package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted when the entities in _vEntities have been moved to the locations in _vExtPointValues.
 */
public class CMapVectorOfEntitiesLocationModifiedEvt extends CMapEntityModifiedEvt implements CMapVectorEvtInterface {
	private static final long serialVersionUID = 1L;

	public Vector _vEntities;
	public Vector _vExtPointValues;

	public CMapVectorOfEntitiesLocationModifiedEvt() {
	}

	public CMapVectorOfEntitiesLocationModifiedEvt(Module module) {
		super(module);
	}

	/**
	 * Returns only _vEntities; _vExtPointValues is reached through the field. Both start null.
	 */
	public Vector getEntities() {
		return _vEntities;
	}
}
