package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to add the entities in _vEntities to the map.
 */
public class CMapAddVectorOfEntitiesEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	public Vector _vEntities;
	/**
	 * False by default; no constructor sets these fields.
	 */
	public boolean _bTransient;

	public CMapAddVectorOfEntitiesEvt() {
	}

	public CMapAddVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
