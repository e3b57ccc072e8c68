package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
 * Posted to delete the entities in _vEntities from the map.
 */
public class CMapDeleteVectorOfEntitiesEvt extends CMapEvt {
	private static final long serialVersionUID = 1L;

	/**
	 * Not allocated here, so it is null until the poster assigns a Vector.
	 */
	public Vector _vEntities;

	public CMapDeleteVectorOfEntitiesEvt() {
	}

	public CMapDeleteVectorOfEntitiesEvt(Module module) {
		super(module);
	}
}
